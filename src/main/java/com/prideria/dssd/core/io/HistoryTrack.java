/*
 * Plain data holder for one recorded point of a vehicle's track history.
 */
package com.prideria.dssd.core.io;

public class HistoryTrack  {

	public String DisplayName;
	public String DateTime;
	public double Speed;
	public double Distance;
	public String StatusCode;
	public double Latitude;
	public double Longitude;
	
}
