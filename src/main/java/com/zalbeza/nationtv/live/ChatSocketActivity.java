/*
 * Runs a live chat screen over a Socket.IO connection that is opened in onCreate and closed in
 * onDestroy. Sending builds a JSON object from the typed text, the account email and the local
 * time, and emits it as a string under the "send message" event. Incoming events arrive through
 * on() on the socket's own thread, which passes the work to the UI thread to append ChatItem
 * entries to the adapter. The list then scrolls to the newest entry if the user was already at the
 * bottom; otherwise it keeps its position and flashes the newest message in a fading banner.
 */
package com.zalbeza.nationtv.live;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.adapter.LiveChatAdapter;
import com.zalbeza.nationtv.live.core.CoreActivity;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.ChatItem;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSocketActivity extends CoreActivity implements IOCallback {
	
	private static final String SERVER_URL = "http://cms.media-app.example";
	private static final int SERVERPORT = 2000;
	private SocketIO mSocketIO;
	
	private EditText mEditChatMessage;
	private LiveChatAdapter mAdapter;
	private ListView mListChat;
	private TextView mTextMessageReceived;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_chat);
		
		// mbTablet comes from CoreActivity; on tablets the chat is locked to landscape.
		if (mbTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		try {
			// The constants combine into the base URL followed by ":2000/". A
			// MalformedURLException is only logged and leaves mSocketIO null, which is why
			// onDestroy checks it before disconnecting.
			mSocketIO = new SocketIO(SERVER_URL+":"+SERVERPORT+"/");
			mSocketIO.connect(this);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		findViewById(R.id.button_nav_close_live_chat).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mAdapter = new LiveChatAdapter();
		mListChat = (ListView)findViewById(R.id.list_live_chat);
		mListChat.setAdapter(mAdapter);
		
		mTextMessageReceived = (TextView)findViewById(R.id.text_received_message);
		// The banner stays hidden until showReceiveAnimation makes it visible for a new message
		// that arrives off screen.
		mTextMessageReceived.setVisibility(View.GONE);
		
		mEditChatMessage = (EditText) findViewById(R.id.edit_text_chat_message);
		
	    findViewById(R.id.button_send_chat).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = mEditChatMessage.getText().toString();
				String name = AccountInformation.getInstance().getEmail();
				// Empty input sends nothing and leaves the field as it is.
				if (message.length()>0) {
					// The payload holds the keys name, message, image (always an empty string) and
					// timestamp. Each put has its own try, so one failure does not drop the other
					// keys.
					JSONObject msg = new JSONObject();
					try {msg.put("name",name); } catch (JSONException e) {e.printStackTrace();}
					try {msg.put("message",message);} catch (JSONException e) {}
					try {msg.put("image","");} catch (JSONException e) {}
					try {
						String format = "yyyy-MM-dd HH:mm:ss";
			            // Locale.US keeps the formatted digits and separators in ASCII whatever
			            // the device locale, using the device's local time in the yyyy-MM-dd
			            // HH:mm:ss pattern.
			            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
						msg.put("timestamp",sdf.format(new Date()));
					} catch (JSONException e) {}
					// The acknowledgement arguments are only printed. The input is cleared
					// straight after the emit and does not wait for the ack.
					mSocketIO.emit("send message", new IOAcknowledge() {
						
						@Override
						public void ack(Object... arg) {
							for(int i = 0; i< arg.length; ++i) {
								System.out.println("Send arg '" + arg[i]+"'");
							}
							
	                	}
	                }, msg.toString());
					mEditChatMessage.setText("");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mSocketIO!=null)
			mSocketIO.disconnect();
	}
	
	/**
	 * The socket library calls this off the UI thread, so every adapter and view change is posted
	 * through runOnUiThread.
	 */
	@Override
    public void on(final String event, IOAcknowledge ack, final Object... arg) {
		System.out.println("Server triggered event '" + event + "'");
		for(int i = 0; i< arg.length; ++i) {
			System.out.println("Server arg '" + arg[i] +"'");
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Whether to scroll is decided before any item is added. For example, with 10
				// items and last visible position 9, 9 >= 9 gives a scroll; with last visible
				// position 5 it does not. A position of -1 means nothing is laid out yet, and that
				// also scrolls.
				boolean scroll = false;
				final int lastPosition = mListChat.getLastVisiblePosition();
				final int itemCount = mAdapter.getCount();
				if (lastPosition>=itemCount-1 || lastPosition==-1)
					scroll = true;
				
				// This event carries a JSON array in arg[0] and appends each element as a
				// ChatItem. If the array itself fails to parse, nothing is added; if a later
				// element fails, the elements before it stay added.
				if (event.equals("load old megs")) {
					try {
						String json = arg[0].toString() ;
						JSONArray jo = new JSONArray(json);
						for(int index=0; index<jo.length(); index++) {
							mAdapter.addMessage(new ChatItem(jo.getJSONObject(index)));
						}
													
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (event.equals("new message")) {
					try {
						JSONObject jo = new JSONObject(arg[0].toString());
						ChatItem entry = new ChatItem(jo);
						mAdapter.addMessage(entry);
					} catch (JSONException e) {e.printStackTrace();}
				}
				
				if (scroll) {
					// The adapter is notified before the scroll so that the target index (count -
					// 1) already exists in the list.
					mAdapter.notifyDataSetChanged();
					mListChat.smoothScrollToPosition(mAdapter.getCount()-1);
				} else {
					// The newest entry, the last adapter item, is shown in the banner, so the user
					// sees it without being moved away from the older messages they are reading.
					ChatItem entry = (ChatItem)mAdapter.getItem(mAdapter.getCount()-1);
					mTextMessageReceived.setText(entry.getMessage());
					showReceiveAnimation();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
    }

	/**
	 * The connection and plain-message callbacks only print to standard output; chat entries are
	 * handled only in on().
	 */
	@Override
	public void onConnect() {
		System.out.println("Connection established");
	}

	@Override
	public void onDisconnect() {
		System.out.println("Connection terminated.");
	}

	@Override
	public void onError(SocketIOException socketIOException) {
		System.out.println("an Error occured");
		socketIOException.printStackTrace();
	}

	@Override
	public void onMessage(String data, IOAcknowledge ack) {
		System.out.println("Server said: " + data);
	}

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack) {
		try {
			// toString(2) prints the object indented by two spaces per level.
			System.out.println("Server said:" + json.toString(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The banner is shown fully for 1500 ms and then fades from opaque to transparent over another
	 * 1500 ms, 3000 ms in total, before it is hidden.
	 */
	public void showReceiveAnimation() {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setStartOffset(1500);
		anim.setDuration(1500);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mTextMessageReceived.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mTextMessageReceived.setVisibility(View.GONE);
			}
		});
		
		// A running fade is cancelled so that a new message restarts the full timing. Cancelling
		// can trigger the old listener's end callback, which hides the banner, so it is made
		// visible again afterwards, just before the new animation starts.
		Animation oldAnim = mTextMessageReceived.getAnimation();
		if (oldAnim!=null) {
			oldAnim.cancel();
		}
		
		mTextMessageReceived.setVisibility(View.VISIBLE);
		mTextMessageReceived.startAnimation(anim);
	}
	
}
