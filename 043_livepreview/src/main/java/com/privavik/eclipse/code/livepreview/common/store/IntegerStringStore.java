/*
 * Binds TypedStore to an int first type and a String second type. The methods suffixed E use
 * IntegerBinding, and those suffixed F use StringBinding, to convert values to and from
 * ByteIterable.
 */
package com.privavik.eclipse.code.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.IntegerBinding;
import jetbrains.exodus.bindings.StringBinding;

public class IntegerStringStore extends TypedStore<Integer, String> {

	@Override
	protected Integer fromIterableE(ByteIterable byteIterable) {
		return IntegerBinding.entryToInt(byteIterable);
	}

	@Override
	protected String fromIterableF(ByteIterable byteIterable) {
		return StringBinding.entryToString(byteIterable);
	}

	@Override
	protected ByteIterable toIterableE(Integer key) {
		return IntegerBinding.intToEntry(key);
	}

	@Override
	protected ByteIterable toIterableF(String key) {
		return StringBinding.stringToEntry(key);
	}
	
}
