/*
 * Contract for a location backend that can start a request of a given type and stop it.
 */
package com.melrolia.note.location;

public interface LocationService {

	public static final int SERVICE_TYPE_BAIDU = 0x100;

	public static final int SERVICE_TYPE_GOOGLE = 0x101;


	public abstract void requestLocation(int requestType);

	public abstract void stopRequest();

	

}
