/*
 * Answers two questions about connectivity: whether the device has a connected network, and
 * whether a host name can be resolved. The second runs its lookup on a background AsyncTask and
 * blocks the caller for up to two seconds. Its result is kept in a shared static field.
 */
package com.melnorex.anarquia.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class NetworkUtil {

	/**
	 * Both the blocking get and onPostExecute write this field, so it holds whichever answer
	 * arrived last.
	 */
	private static Boolean ret = false;

	public static boolean isNetworkConnected( Context context ) {

		ConnectivityManager cm = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public static boolean isInternetAvailable( Activity activity ) {

		AsyncTask<Void, Void, Boolean> tarefa = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground( Void... params ) {

				boolean retorno = false;
				try {
					// An InetAddress never equals a String, so any successful lookup gives true. A
					// failed lookup throws and leaves the result false.
					if ( InetAddress.getByName( "google.com" ).equals( "" ) )
						retorno = false;
					else
						retorno = true;
				}
				catch ( Exception ex ) {
				}
				return retorno;
			}

			@Override
			protected void onPostExecute( Boolean b ) {

				super.onPostExecute( b );
				ret = b;
			}
		};
		
		// Above Honeycomb the task goes to the thread pool, so other queued tasks cannot delay the
		// lookup.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB )
			tarefa.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
		else
			tarefa.execute();		

		// wait for the lookup, for 2 s at most so that the UI thread stays clear of Android's 5 s
		// not-responding limit; a slower lookup answers with the last one that finished
		try {
			ret = tarefa.get( 2, TimeUnit.SECONDS );
		}
		catch ( Exception ex ) {
		}

		return ret;
	}

}
