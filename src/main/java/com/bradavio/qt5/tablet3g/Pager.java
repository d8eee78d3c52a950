/*
 * Runs an Android service that listens on a fixed TCP port, reads one line from each connection
 * and turns it into a page: a sound, a vibration, a long toast and, if a Messenger was supplied, a
 * message carrying the text. startPager starts the service and keeps the caller's context.
 * onCreate records the instance, loads the sound and starts the listener thread. onStartCommand
 * takes the Messenger from the start intent's extras. The static notify reads the player and
 * instance that onCreate sets, so it can run only after the service has been created.
 */
package com.bradavio.qt5.tablet3g;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class Pager extends Service {
	public static final String EXTRA_MSG = "com.bradavio.qt5.tablet3g.Pager.EXTRA_MSG";
	private static NotificationManager m_notificationManager = null;
	private static Messenger m_messenger;
	private static Context m_context = null;
	private static MediaPlayer player = null;
	private static Pager m_instance;
	private ServerSocket serverSocket;

	private int notifyId = 0;
	/**
	 * Alternating off and on durations in milliseconds, starting with a 20 ms pause; the repeat
	 * index of -1 in notify plays it once.
	 */
	private long[] vibrate_pattern = new long[]{20,80,20,80,50, 600, 200,80,20,80,50, 600, 300,80,20,80,50, 600, 200,80,20,80,50, 600};
	private final int SERVER_PORT = 45789;

	public static void startPager(Context context) {
    	Log.i("Qt5.tablet3g.Pager", "startPager called.... , context is " + context);
     	context.startService(new Intent(context, Pager.class));
     	m_context = context;
	}

	/**
	 * Reads a single line from the given socket off the main thread, closes the socket and pages
	 * with the line unless the stream ended first.
	 */
	class ServerAsyncTask extends AsyncTask<Socket, Void, String> {
		@Override
	    protected void onPreExecute() {
	    	Log.i("Qt5.tablet3g.Pager", "Reday to read data from client ");
	    }

	    @Override
	    protected String doInBackground(Socket... params) {
	        String result = null;
	        Socket client = params[0];
	        try{
	            InputStream inputStream = client.getInputStream();
	            // readLine gives null when the client closes without sending a line break or any
	            // data, so such a connection is only logged.
	            result = new BufferedReader(new InputStreamReader(inputStream)).readLine();
	            client.close();
				Log.i("Qt5.tablet3g.Pager", "XX Got data from Euro3G: " + result);
				if (result != null) {
					Pager.notify(result);
				}

	        } catch(IOException ex) {
	            ex.printStackTrace();
	        }
	        return result;
	    }


	    @Override
	    protected void onPostExecute(String result) {
			Log.i("Qt5.tablet3g.Pager", "Want to notify msg from Euro3G: " + result);
	    }

	}

    public static void notify(String message) {
    	Log.i("Qt5.tablet3g.Pager", "Notify: [" + message +"], messenger=" + m_messenger);

		player.start();
		
	    Vibrator v = (Vibrator) m_instance.getSystemService(Context.VIBRATOR_SERVICE);
	    v.vibrate(m_instance.vibrate_pattern, -1);
		
		Toast toast = Toast.makeText(m_instance.getApplicationContext(), message, Toast.LENGTH_LONG); 
		toast.show(); 

		if (m_messenger != null) {
			Message m = Message.obtain();
			Bundle data = new Bundle();
			// The text travels as a char array under the same key the start intent uses for the
			// Messenger; a receiver reads it with getCharArray.
			data.putCharArray(EXTRA_MSG, message.toCharArray());
			m.setData(data);
			try {
				m_messenger.send(m);
			}
			catch (RemoteException e) {
		    	Log.w("Qt5.tablet3g.Pager", "Exception sending message", e);
			}
		}
		
		m_instance.notifyId++;
    }

    
    @Override
    public void onCreate() {
    	m_instance = this;
        notifyId = 1;
		
		// The player is static and outlives a destroyed instance, so any earlier one is released
		// before a new one is loaded.
		if (player != null) player.release();
		player = MediaPlayer.create(getApplicationContext(), R.raw.pager);
		
    	Log.i("Qt5.tablet3g.Pager", "OnCreate: this=" + this + ",appContext=" + getApplicationContext() + ",m_context=" + m_context);

		// Listen for single-line messages and show each one as a page
		Thread t = new Thread(new Runnable() {
		  public void run() {
			Looper.prepare();
			try {
				// If the port cannot be bound, the outer catch ends the thread and no pages
				// arrive.
				serverSocket = new ServerSocket(SERVER_PORT);
				// Clients are served one at a time: each connection is read and closed before the
				// next accept.
				while (true) {
					Socket client = serverSocket.accept();
					try (client) {
						InputStream inputStream = client.getInputStream();
						String data = new BufferedReader(new InputStreamReader(inputStream)).readLine();
						client.close();
						Log.i("Qt5.tablet3g.Pager", "YY Got data from Euro3G: " + data);
						if (data != null) {
							// A toast shows only through a looper that loops: page on the main one
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() { Pager.notify(data); }
							});
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			catch (IOException e) { 
				e.printStackTrace();
			}
			
		  }
		});
		t.start();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.i("Qt5.tablet3g.Pager", "onStartCommand called....");
		Toast toast = Toast.makeText(this, "service starting", Toast.LENGTH_SHORT); 
		toast.show(); 
        
        // A sticky restart can deliver a null intent, and without extras the previously stored
        // Messenger is kept.
        Bundle extras = intent != null ? intent.getExtras() : null;
		Log.i("Qt5.tablet3g.Pager", "intent has extras " + extras);

        if (extras != null) {
        	m_messenger = (Messenger) extras.get(Pager.EXTRA_MSG);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
		Toast toast = Toast.makeText(this, "service done", Toast.LENGTH_SHORT); 
		toast.show();
		notify("Service done");
		try {
			// Closing the socket makes a pending accept throw, which ends the listener loop
			// through the outer catch.
			if (serverSocket != null) serverSocket.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers reach the service only through the Messenger passed
        // in the start intent.
        return null;
    }
}
