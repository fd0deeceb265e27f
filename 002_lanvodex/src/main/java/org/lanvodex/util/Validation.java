package org.lanvodex.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.DateFormat;

import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

public class Validation
{
	public static int validateDateAndTime(String voterOrTallier)
	{
		Date starting_date = null;
		Date stopping_date = null;
		Date current_date = null;
				
		Time starting_time = null;
		Time stopping_time = null;
		Time current_time = null;
		
		java.util.Date dt = new java.util.Date();
				
		Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
	
		try
		{
			ResultSet config_elections = DatabaseQueries.selectAllFromTable(conn, "config_elections");
			config_elections.next();
			starting_time = config_elections.getTime("starting_time");
			stopping_time = config_elections.getTime("stopping_time");
			starting_date = config_elections.getDate("starting_date");
			stopping_date = config_elections.getDate("stopping_date");
			
		} 
		catch (SQLException e)
		{
			// the election dates and times are left unset
		}
	
		String current_time_str = DateFormat.getTimeInstance().format(dt); //time to String variable
		String[] current_time_str_split;
		current_time_str_split = current_time_str.split(" "); //take the time minus the AM/PM part
		
		if (current_time_str_split.length == 2 && (current_time_str_split[1].equals("\ufffd\ufffd") || current_time_str_split[1].equals("\ufffd\ufffd") || current_time_str_split[1].equals("PM") || current_time_str_split[1].equals("AM") || current_time_str_split[1].equals("pm") || current_time_str_split[1].equals("am"))){
			if (current_time_str_split[1].equals("AM") || current_time_str_split[1].equals("am") || current_time_str_split[1].equals("\ufffd\ufffd") || current_time_str_split[1].equals("\ufffd\ufffd")){
				if (current_time_str_split[0].startsWith("12:")){
					//the "12" AM hour is the "00" hour
					current_time = Time.valueOf("00" + current_time_str_split[0].substring(2));
				}else{
					current_time = Time.valueOf(current_time_str_split[0]); //If there is no need for conversion
				}
			}
			/*Converts the given time into 24 hours time, if (AM|PM) has been used!*/
			else if (current_time_str_split[1].equals("PM") || current_time_str_split[1].equals("pm") || current_time_str_split[1].equals("\ufffd\ufffd") || current_time_str_split[1].equals("\ufffd\ufffd")){
				int hours = Integer.parseInt(current_time_str_split[0].split(":")[0]); //split the time and access the hours part 
				if (hours == 12){
					//don't change the hour cause the “12” PM hour = “12” hour; the actual “12” hour = “00” hour
					current_time = Time.valueOf(current_time_str_split[0]);
				}else{
					String[] tm = current_time_str_split[0].split(":");
					hours += 12;
					String ct = String.valueOf(hours);
					for (int i=1; i<tm.length; i++){
						ct += ":"+tm[i];
					}
					current_time = Time.valueOf(ct);
				}
			}
		}
		/* In case it is a 24 hours format */
		else if(current_time_str_split.length == 1){
			current_time = Time.valueOf(current_time_str_split[0]);
		}
		else{
			System.out.println("Unknown time format");
		}
		
		current_date = new Date(dt.getTime());
		
		//Theoretically the time part of the current_date should be 00:00:00
		String current_date_str = current_date.toString();
		current_date = Date.valueOf(current_date_str);
		
		int error_case = -1;
		
		if (voterOrTallier.equals("voter")){

			if ((current_date.compareTo(starting_date) >= 0 && current_date.compareTo(stopping_date) <= 0) && (current_time.compareTo(starting_time) >= 0 && current_time.compareTo(stopping_time) <= 0)){ 
				error_case = 0; //it is during the voting period
			}
			else if ( current_date.before( starting_date ) ){
				error_case = 1; //it is before the voting period (starting_date for the moment)
			}
			else if ( current_date.after( stopping_date ) ){
				error_case = 2; //it is after the voting period (stopping_date)
			}
			else if( ( current_date.compareTo( starting_date ) >= 0 && current_date.compareTo( stopping_date ) <= 0 ) ){
				if ( current_time.compareTo( starting_time ) < 0 ){
					error_case = 1; //it is before the voting period (starting_time for today's date)
				}
				else if	( current_time.compareTo(stopping_time) > 0 ){
					error_case = 2; //it is after the voting period (stopping_time for today's date)
				}
			}
			/*Another particular case is when stopping_date == current_date && current_time < starting_time*/
			else if( current_date.compareTo( stopping_date ) == 0 ){
				if ( current_time.before( starting_time ) ){
					error_case = 1; //it is before the voting period (stopping_date and current_time less than starting_time)
				}
				else if( current_time.after( stopping_time ) ){
					error_case = 2; //it is after the voting period (stopping_date and current_time after stopping_time)
				}
			}
		}else if (voterOrTallier.equals("tallier")){ 
			/*The ballot should be handed during the voting process and before the date the election ends.
			 * So it should only be checked if the current_date is after the stopping_date of the election*/
			
			if ( 	current_date.compareTo(stopping_date) > 0 || 
					(current_date.compareTo(stopping_date) >= 0 && current_time.after(stopping_time))  ){
				
				error_case = 2; //it is after the voting period (stopping_time for today's date)
			}
		}
	
		return error_case;
	}
}
