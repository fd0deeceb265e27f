package org.lanvodex.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.DateFormat;

import org.lanvodex.database.Database;
import org.lanvodex.database.DatabaseQueries;

public class Validation {
	/**
	 * Returns 0 during the voting period, 1 before it and 2 after it for "voter". For "tallier" it
	 * returns 2 once the stopping date and time have passed. Every other case returns -1,
	 * including any other role.
	 */
	public static int validateDateAndTime(String voterOrTallier){
		Date starting_date = null;
		Date stopping_date = null;
		Date current_date = null;
		
		Time starting_time = null;
		Time stopping_time = null;
	    Time current_time = null;
	    
	    // One instant serves both the date and the time checks. Its time is formatted in the
	    // default locale, which may add an AM/PM marker, so the branches below bring it to 24-hour
	    // form.
	    java.util.Date dt = new java.util.Date();
	    
	    try (Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0")) {
	    	ResultSet config_elections = DatabaseQueries
					.selectAllFromTable(conn, "config_elections");
	    	// Only the first row of config_elections is read. On SQLException the four bounds stay
	    	// null.
	    	config_elections.next();
	    	starting_time = config_elections.getTime("starting_time");
			stopping_time = config_elections.getTime("stopping_time");
			starting_date = config_elections.getDate("starting_date");
			stopping_date = config_elections.getDate("stopping_date");
	    }catch(SQLException ex){
			// the election dates and times are left unset
		}	
		
	    //time to String variable
	    String current_time_str = DateFormat.getTimeInstance().format(dt);
	    
	    //take the time minus the AM/PM part
	    String[] current_time_str_split = current_time_str.split(" ");
	    
	    /*Converts the given time into 24 hours time, if (AM|PM) has been used!*/
	    if( current_time_str_split.length == 2 &&
	    	( current_time_str_split[1].equals("\ufffd?\ufffd?") || 
	    			current_time_str_split[1].equals("\u03a0\ufffd?") || 
	    			current_time_str_split[1].equals("PM")  || 
	    			current_time_str_split[1].equals("AM") || 
	    			current_time_str_split[1].equals("pm") ||
	    			 current_time_str_split[1].equals("am") 
	    			 )
			){
	        
	        if( current_time_str_split[1].equals("AM") || current_time_str_split[1].equals("am") 
	        		 || current_time_str_split[1].equals("\u03a0\ufffd?") || current_time_str_split[1].equals("πμ")){
	        	//12 AM is hour 00 on the 24-hour clock
	        	String am_time = current_time_str_split[0];
	        	// For example "12:05:30 AM" becomes "00:05:30".
	        	if( am_time.startsWith("12:") )
	        		am_time = "00" + am_time.substring(2);
	        	current_time = Time.valueOf(am_time);
	        }else if( current_time_str_split[1].equals("PM") || current_time_str_split[1].equals("pm") || 
           			current_time_str_split[1].equals("\ufffd?\ufffd?") ||current_time_str_split[1].equals("μμ")	){
	        	
	        	//split the time and access the hours part
	        	int hours = Integer.parseInt(current_time_str_split[0].split(":")[0]);
	        	// 12 PM already reads as hour 12 on the 24-hour clock.
	        	if( hours == 12 ){
	        		//don't change the hour cause the “12” PM hour = “12” hour; the actual “12” hour = “00” hour
	        		current_time = Time.valueOf(current_time_str_split[0]);
	        	}else{
	        		// For example "3:07:15 PM" gives hours 15 and then "15:07:15".
	        		String[] tm = current_time_str_split[0].split(":");
		        	hours += 12;
		        	String ct = String.valueOf(hours);
		        	
		        	for( int i=1; i < tm.length; i++ )
		        		ct = ct + ":" + tm[i];
		        	current_time = Time.valueOf(ct);
	        	}
	        }
	        
	    }else if( current_time_str_split.length == 1 ){
	    	/* In case it is a 24 hours format */
	    	current_time = Time.valueOf(current_time_str_split[0]);
	    }else{
	    	// current_time stays null here.
	    	System.out.println("Unknown time format");
	    }
	       	        
	    // Going through the date's text drops the time of day, so current_date holds midnight of
	    // today and compares to the stored dates by day only.
	    current_date = new Date(dt.getTime());
	    
	    //Format the current_date date object to an SQL Date object
	    //Theoretically the time part of the current_date should be 00:00:00
	    String current_date_str = current_date.toString();
	    current_date = Date.valueOf(current_date_str);
	    
		
		int error_case = -1;
		
		// A voter must be inside both ranges at once, so the time window applies on every day from
		// starting_date to stopping_date, not only on the first and last.
		if( voterOrTallier.equals("voter") ){
			
			
			//is valid
			if( current_date.compareTo(starting_date) >= 0 && 
					current_date.compareTo(stopping_date) <= 0 &&
					current_time.compareTo(starting_time) >= 0 &&
					current_time.compareTo(stopping_time) <= 0 ){
				
				//it is during the voting period
				error_case = 0;
	    		

				//invalid starting_date
			}else if( current_date.before(starting_date) ){
				//it is before the voting period (starting_date for the moment)
				error_case = 1;
				//invalid stopping_date
			}else if( current_date.after(stopping_date) ){
				//it is after the voting period (stopping_date)
				error_case = 2;
				//within the date range | compare time 
			}else if( current_date.compareTo(starting_date) >= 0 && 
					current_date.compareTo(stopping_date) <= 0 ){
				
				//is before starting_time
				if( current_time.compareTo(starting_time) < 0 ){
					//it is before the voting period (starting_time for today's date)
					error_case = 1;
					//is after stopping_time
				}else if( current_time.compareTo(stopping_time) > 0 ){
					//it is after the voting period (stopping_time for today's date)
					error_case = 2;
				}
				//same as stopping_date | compare time 
			}else if( current_date.compareTo(stopping_date) == 0 ){
				/*Another particular case is when stopping_date == current_date && current_time < starting_time*/
				
				//is before starting_time
				if( current_time.before(starting_time) ){
					//it is before the voting period (stopping_date and current_time less than starting_time)
					error_case = 1;
					//is after stopping_time
				}else if( current_time.after(stopping_time) ){
					//it is after the voting period (stopping_date and current_time after stopping_time)
					error_case = 2;
				}
			}

		
		}else if (voterOrTallier.equals("tallier") ){
			/*The ballot should be handed during the voting process and before the date the election ends.
			 * So it should only be checked if the current_date is after the stopping_date of the election*/
			if( current_date.compareTo(stopping_date) > 0  ||
					( current_date.compareTo(stopping_date) >= 0 && current_time.after(stopping_time) )  )
				error_case = 2;
		}
		
		return( error_case );
	}
	
	public static void main(String[] args){
		
		// Prints the tallier code for the present moment.
		System.out.println(Validation.validateDateAndTime("tallier"));
		
		
		
	}
}
