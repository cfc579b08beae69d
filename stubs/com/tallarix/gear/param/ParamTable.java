/* Stand-in for DashBoard's param table: a device's params by OID. */
package com.tallarix.gear.param;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

public class ParamTable implements Iterable<Param<?>> {

	private final ConcurrentSkipListMap<String, Param<?>> params = new ConcurrentSkipListMap<String, Param<?>>();

	public void put(Param<?> param) {
		params.put(param.getOid().toString(), param);
	}

	public Param<?> get(ObjectID oid) {
		return params.get(oid.toString());
	}

	public void remove(ObjectID oid) {
		params.remove(oid.toString());
	}

	public Iterator<Param<?>> iterator() {
		return params.values().iterator();
	}
}
