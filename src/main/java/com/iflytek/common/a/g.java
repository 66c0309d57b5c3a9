/*
 * Implements b by forwarding every call to a, with its event id and error code, to d.access$4100
 * together with the stored d instance.
 */
package com.iflytek.common.a;

/**
 * 代理类
 */
final class g implements b 
{
	final d target;
	
	g(d target) 
	{
		this.target = target;
	}
	

	@Override
	public final void a(String eventID, int errorCode) 
	{
		d.access$4100(target, eventID, errorCode);
	}	
}
