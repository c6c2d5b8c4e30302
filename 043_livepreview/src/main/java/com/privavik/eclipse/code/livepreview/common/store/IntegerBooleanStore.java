/*
 * Binds TypedStore to an int first type and a boolean second type. The methods suffixed E convert
 * the first type, and those suffixed F convert the second, to and from ByteIterable through the
 * Exodus IntegerBinding and BooleanBinding.
 */
package com.privavik.eclipse.code.livepreview.common.store;

import com.privavik.eclipse.code.livepreview.common.TypedStore;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.BooleanBinding;
import jetbrains.exodus.bindings.IntegerBinding;

public class IntegerBooleanStore extends TypedStore<Integer, Boolean> {

	@Override
	protected Integer fromIterableE(ByteIterable byteIterable) {
		return IntegerBinding.entryToInt(byteIterable);
	}

	@Override
	protected Boolean fromIterableF(ByteIterable byteIterable) {
		return BooleanBinding.entryToBoolean(byteIterable);
	}

	@Override
	protected ByteIterable toIterableE(Integer key) {
		return IntegerBinding.intToEntry(key);
	}

	@Override
	protected ByteIterable toIterableF(Boolean key) {
		return BooleanBinding.booleanToEntry(key);
	}
	
}
