/*
 * Binds TypedStore to a String first type and an Integer second type. The methods suffixed E use
 * StringBinding, and those suffixed F use IntegerBinding, for ByteIterable conversion.
 */
package com.privavik.eclipse.code.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.IntegerBinding;
import jetbrains.exodus.bindings.StringBinding;

public class StringIntegerStore extends TypedStore<String, Integer> {

	@Override
	protected Integer fromIterableF(ByteIterable byteIterable) {
		return IntegerBinding.entryToInt(byteIterable);
	}

	@Override
	protected String fromIterableE(ByteIterable byteIterable) {
		return StringBinding.entryToString(byteIterable);
	}

	@Override
	protected ByteIterable toIterableF(Integer key) {
		return IntegerBinding.intToEntry(key);
	}

	@Override
	protected ByteIterable toIterableE(String key) {
		return StringBinding.stringToEntry(key);
	}
	
}
