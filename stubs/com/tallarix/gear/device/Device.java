/* Stand-in for DashBoard's device: a slot in a frame, online and closed flags, and a table of params. */
package com.tallarix.gear.device;

import com.tallarix.common.connection.util.IQueueThread;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;

import java.io.IOException;

public abstract class Device {

	private final int slot;
	private final GearFrame frame;
	private volatile boolean online;
	private volatile boolean closed;
	private volatile ParamTable params;

	public Device(int slot, GearFrame frame) {
		this.slot = slot;
		this.frame = frame;
	}

	public int getSlot() {
		return slot;
	}

	public GearFrame getFrame() {
		return frame;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isClosed() {
		return closed;
	}

	/** Takes the device out of its frame, which tells its listeners. */
	public void close() {
		closed = true;
		frame.removeDevice(this);
	}

	public ParamTable getParams() {
		return params;
	}

	public void setParams(ParamTable params) {
		this.params = params;
	}

	public boolean putParam(Param<?> p) {
		if (params == null) {
			params = new ParamTable();
		}
		params.put(p);
		return true;
	}

	public Param<?> locateParam(String oid) {
		return locateParam(OIDUtils.getFrom(oid));
	}

	public Param<?> locateParam(int oid) {
		return locateParam(OIDUtils.getFrom(oid));
	}

	/** A param of the table, or a struct field by its full OID. */
	public Param<?> locateParam(ObjectID oid) {
		ParamTable table = params;
		if (oid == null || table == null) {
			return null;
		}
		Param<?> found = table.get(oid);
		if (found != null) {
			return found;
		}
		for (Param<?> p : table) {
			Param<?> field = (p instanceof ParamStruct) ? ((ParamStruct) p).findField(oid) : null;
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	/** The host's editors re-read the params on this call; the stand-in has no editors. */
	public void notifyDeviceChanged() {
	}

	public void notifyStatusChanged() {
		frame.fireStatusChanged();
	}

	public void doInitDevice() {
		notifyDeviceChanged();
	}

	public abstract void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException;

	public abstract boolean rebuildParameter(ObjectID oid);

	public abstract String getPrimaryIdentifier();

	public abstract String[] getSecondaryIdentifiers();

	public abstract ExternalObject getExternalObject(int oid) throws ExternalObjectException;

	public abstract ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException;

	public abstract void reboot() throws IOException;

	public abstract void refreshAll();

	public abstract IQueueThread getUpdateNotificationThread();
}
