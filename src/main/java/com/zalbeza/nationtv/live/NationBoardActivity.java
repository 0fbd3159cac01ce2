/*
 * Shows a discussion board tied to one content item, whose id and type come from the launching
 * intent. onCreate wires up the board list, pull-to-refresh, a reply overlay and a create-post
 * overlay, then loads the list. Each request goes through HttpConnection with a listener, and the
 * callbacks switch to the UI thread before they touch the adapters or show dialogs. Opening a post
 * fills the reply overlay and fetches its replies. Sending a reply or creating a post reports the
 * server's status and, on success, reloads that post or the board. Back presses close an open
 * overlay before they leave the screen.
 */
package com.zalbeza.nationtv.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.adapter.BoardReplyAdapter;
import com.zalbeza.nationtv.live.adapter.NationBoardAdapter;
import com.zalbeza.nationtv.live.connection.HttpConnection;
import com.zalbeza.nationtv.live.connection.HttpConnection.OnConnectionListener;
import com.zalbeza.nationtv.live.core.CoreActivity;
import com.zalbeza.nationtv.live.data.API;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.BoardReplyItem;
import com.zalbeza.nationtv.live.data.NationBoardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NationBoardActivity extends CoreActivity {
	private static final String LOG_TAG = "NationBoardActivity";
	
	private String mContentId;
	private String mContentType;
	private View mViewProgress;
	/**
	 * Holds the activity itself so that the dialog builders inside the anonymous listeners get an
	 * activity context.
	 */
	private CoreActivity mActivity;
	/**
	 * onScroll asks for more content only when isLoading is false and hasMore is true.
	 */
	private boolean hasMore;
	private boolean isLoading;
	/**
	 * The post opened last; the success dialog after a reply uses it to reopen the same post and
	 * reload its replies.
	 */
	private NationBoardItem mSelectedEntry;
	
	private View mViewCreateBoard;
	private View mViewPostBoard;
	private ListView mListBoard;
	private NationBoardAdapter mAdapter;
	
	private ListView mListReply;
	private BoardReplyAdapter mAdapterReply;
	private EditText mEditMessage;
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nation_board);
		mActivity = this;
		
		if (mbTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
				
		Bundle extras = getIntent().getExtras();
		// Without extras, mContentId and mContentType stay null and are still added as request
		// parameters later.
		if (extras!=null){
			mContentId = extras.getString("content_id");
			mContentType = extras.getString("content_type");
		}
		
		mViewProgress = findViewById(R.id.view_progress_nation_board);
		mViewProgress.setVisibility(View.GONE);
		mViewProgress.setOnTouchListener(onBlockTouch);
		
		mViewPostBoard = findViewById(R.id.view_post_board);
		mViewPostBoard.setOnTouchListener(onBlockTouch);
		mViewPostBoard.findViewById(R.id.button_nav_close_board).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPostBoard.setVisibility(View.GONE);
			}
		});
		
		mViewCreateBoard = findViewById(R.id.view_create_board);
		mViewCreateBoard.setOnTouchListener(onBlockTouch);
		mAdapter = new NationBoardAdapter();
		mListBoard = (ListView)findViewById(R.id.list_nation_board);
		mListBoard.setAdapter(mAdapter);
		mListBoard.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with first visible item 5, 5 visible items and 10 in total, lastItem is
				// 10, which equals the total, so the bottom has been reached.
				final int lastItem = firstVisibleItem + visibleItemCount;
		        if ((lastItem == totalItemCount) && !isLoading && hasMore) {
		        	isLoading = true;
		        	getNationBoardContent();
		        }
			}
		});
		
		mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
		mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
				// A refresh reloads the whole list. The spinner is stopped in both the success and
				// the error callback.
				getNationBoardContent();
			}
		});
		
		mListBoard.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openBoard((NationBoardItem) mAdapter.getItem(position));
			}
		});
		
		findViewById(R.id.button_nav_close_board).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.button_calendar_board).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCreatePost();
			}
		});
		
		mListReply = (ListView) findViewById(R.id.list_reply_message);
		mAdapterReply = new BoardReplyAdapter();
		mListReply.setAdapter(mAdapterReply);		
		
		// This is the initial load; the scroll and refresh listeners call the same method again
		// later.
		getNationBoardContent();
	}
	
	@Override
	public void onBackPressed() {
		// The reply overlay is checked first, then the create overlay; each back press closes one
		// of them, and only when neither is showing does the activity finish.
		if (mViewPostBoard.getVisibility()==View.VISIBLE)
			mViewPostBoard.setVisibility(View.GONE);
		else if (mViewCreateBoard.getVisibility()==View.VISIBLE)
			mViewCreateBoard.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}
	
	/**
	 * Sends a GET with relate_id and replaces the adapter's contents with the response, so each
	 * call reloads the list instead of adding a page to it.
	 */
	public void getNationBoardContent() {
		setProgressView(mViewProgress, View.VISIBLE);
		
		String url = new API().getNationBoard();
		HttpConnection conn = new HttpConnection();
		conn.addParameter("relate_id", mContentId);
		conn.setOnConnectionListener(new OnConnectionListener() {
			
			@Override
			public void onReceiveResponse(HttpConnection connection) {
				runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	try {
		    				JSONArray jo = new JSONArray(connection.getResponse());
		    				ArrayList<NationBoardItem> entries = new ArrayList<NationBoardItem>();
		    				// The adapter is cleared only after the response has parsed as an
		    				// array, so a response that is not an array leaves the previous list
		    				// in place.
		    				mAdapter.clear();
		    				for(int index=0; index<jo.length(); index++) {
		    					// An element that fails to parse is skipped on its own, and the
		    					// others are still shown.
		    					try{
		    						JSONObject joContent = jo.getJSONObject(index);
		    						NationBoardItem entry = new NationBoardItem(joContent);
		    						entries.add(entry);		
		    					} catch (JSONException exo) {
		    					}
		    				}
		    				mAdapter.addContents(entries);
		    			} catch (JSONException e) {
		    				e.printStackTrace();
		    			}
	                	
	                	mAdapter.notifyDataSetChanged();
	                	mSwipeRefreshLayout.setRefreshing(false);
	                }});
				
				setProgressView(mViewProgress, View.GONE);
			}
			
			@Override
			public void onConnectionError(int errorId, String message) {
				setProgressView(mViewProgress, View.GONE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
					}});
			}
		});
		conn.get(url);
	}
	
	public void openBoard(final NationBoardItem entry) {
		mSelectedEntry = entry;
		try {
			// The post id must be numeric: "42" requests the post with id 42, while a non-numeric
			// id jumps to the empty catch and opens nothing.
			int id = Integer.parseInt(entry.getPostId());
			TextView textTitle = (TextView) mViewPostBoard.findViewById(R.id.text_board_title);
			TextView textTime = (TextView) mViewPostBoard.findViewById(R.id.text_board_time);
			TextView textMessage = (TextView) mViewPostBoard.findViewById(R.id.text_board_message);
			// mEditMessage is looked up again on each open; postReplyMessage's success path clears
			// it.
			mEditMessage = (EditText) mViewPostBoard.findViewById(R.id.edit_text_post_reply_message);
			textTitle.setText(entry.getPostTitle());
			textTime.setText(entry.getPostDate());
			textMessage.setText(entry.getPostMessage());
			
			// The click listener is set again on each open, so the button always posts to the
			// entry opened last.
			mViewPostBoard.findViewById(R.id.button_post_reply_message)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mEditMessage.getText().toString().length()>0) {
							postReplyMessage(entry, mEditMessage.getText().toString());
						} else {
							showAlertDialog(R.string.sorry_th, R.string.post_reply_no_message);
						}
					}
				});
			
			// The overlay appears before the replies arrive; the reply list changes only when the
			// response comes back.
			mViewPostBoard.setVisibility(View.VISIBLE);
			HttpConnection conn = new HttpConnection();
			conn.setOnConnectionListener(new OnConnectionListener() {
				
				@Override
				public void onReceiveResponse(HttpConnection connection) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The old replies are cleared first, then filled from the
							// "Post_message" array. The notify in finally makes a partly parsed
							// response still show the replies read before the error.
							mAdapterReply.clearContent();
							
							try {
								JSONObject jo = new JSONObject(connection.getResponse());
								JSONArray messages = jo.getJSONArray("Post_message");
								for(int i=0; i<messages.length(); i++) {
									JSONObject data = messages.getJSONObject(i);
									BoardReplyItem entry = new BoardReplyItem(data);
									mAdapterReply.addContent(entry);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								mAdapterReply.notifyDataSetChanged();
							}
						}});
				}
				
				@Override
				public void onConnectionError(int errorCode, String message) {}
			});
			
			conn.get("http://cms.media-app.example/ntv_post_view.php?post_id="+id);
		} catch (NumberFormatException e) {
			
		}
	}
	
	public void postReplyMessage(final NationBoardItem entry, String message) {
		setProgressView(mViewProgress, View.VISIBLE);
		
		HttpConnection conn = new HttpConnection();
		// The reply is sent with the account email as post_by.
		conn.addParameter("post_id", entry.getPostId());
		conn.addParameter("message", message);
		conn.addParameter("post_by", AccountInformation.getInstance().getEmail());
		
		conn.setOnConnectionListener(new OnConnectionListener() {
			@Override
			public void onReceiveResponse(HttpConnection connection) {
				// These defaults hold when the response is not JSON. If only some keys are
				// present, the values read before the missing key are kept: for example, a status
				// of "error" with no title shows the default title.
				String status = "";
				String title = "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22\u0e04\u0e48\u0e30";
				String detail = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07";
				try {
					JSONObject jo = new JSONObject(connection.getResponse());
					status = jo.getString("status");
					title = jo.getString("title");
					detail = jo.getString("detail");
				} catch (JSONException e) {e.printStackTrace();}
				
				// A status that is empty or "error" shows an alert, "ok" shows the success dialog,
				// and any other status only hides the progress view.
				if (status.equals("") || status.equals("error")) {
					showAlertDialog(title, detail);
				} else if (status.equals("ok")) {
					runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Pressing OK reopens the selected post, which fetches its replies again,
						// including the new one; the input is cleared as soon as the dialog is
						// shown.
						AlertDialog.Builder success = new AlertDialog.Builder(NationBoardActivity.this.mActivity);
						success.setMessage(R.string.message_reply);
						success.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								openBoard(NationBoardActivity.this.mSelectedEntry);
							}
						});
						AlertDialog successDialog = success.create();
						successDialog.show();
						mEditMessage.setText("");
					}});
				}
				
				// The progress view is hidden whatever the status.
				setProgressView(mViewProgress, View.GONE);
			}
			
			@Override
			public void onConnectionError(int errorId, String message) {
				setProgressView(mViewProgress, View.GONE);
			}
		});
		
		conn.post(new API().getPostReplyMessage());
	}
	
	//Create Post
	public void openCreatePost() {
		// Both fields are cleared and both button listeners are set again each time the overlay
		// opens.
		mViewCreateBoard.setVisibility(View.VISIBLE);
		final EditText editTitle = (EditText)mViewCreateBoard.findViewById(R.id.edit_text_board_title);
		final EditText editDescription = (EditText)mViewCreateBoard.findViewById(R.id.edit_text_description);
		editTitle.setText("");
		editDescription.setText("");
		
		mViewCreateBoard.findViewById(R.id.button_cancel_create_board).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewCreateBoard.setVisibility(View.GONE);
			}
		});
		
		mViewCreateBoard.findViewById(R.id.button_confirm_create_board).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read when the button is clicked, not when the overlay opens.
				String title = editTitle.getText().toString();
				String description = editDescription.getText().toString();
				sendPostBoard(title, description);
			}
		});
	}
	
	public void sendPostBoard(String title, String message) {
		// A blank title or blank description is refused with the same alert strings as an empty
		// reply.
		if (title.length()==0 || message.length()==0) {
			showAlertDialog(R.string.sorry_th, R.string.post_reply_no_message);
		} else {
			setProgressView(mViewProgress, View.VISIBLE);
			
			HttpConnection conn = new HttpConnection();
			conn.addParameter("title", title);
			conn.addParameter("message", message);
			conn.addParameter("relate_id", mContentId);
			conn.addParameter("relate_type", mContentType);
			// Here post_by is the account name, while replies send the email as post_by; the email
			// also goes in its own parameter.
			conn.addParameter("post_by", AccountInformation.getInstance().getName());
			conn.addParameter("facebook_id", AccountInformation.getInstance().getFacebookId());
			conn.addParameter("email", AccountInformation.getInstance().getEmail());
			
			conn.setOnConnectionListener(new OnConnectionListener() {
				@Override
				public void onReceiveResponse(HttpConnection connection) {
					String status = "";
					String title = "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22\u0e04\u0e48\u0e30";
					String detail = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07";
					try {
						JSONObject jo = new JSONObject(connection.getResponse());
						status = jo.getString("status");
						title = jo.getString("title");
						detail = jo.getString("detail");
					} catch (JSONException e) {e.printStackTrace();}
					
					// The status handling matches postReplyMessage. Here OK reloads the board list
					// and closes the create overlay.
					if (status.equals("") || status.equals("error")) {
						showAlertDialog(title, detail);
					} else if (status.equals("ok")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder success = new AlertDialog.Builder(NationBoardActivity.this.mActivity);
								success.setMessage(R.string.board_created);
								success.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										getNationBoardContent();
										mViewCreateBoard.setVisibility(View.GONE);
									}
								});
								AlertDialog successDialog = success.create();
								successDialog.show();
							}});
					}
					
					setProgressView(mViewProgress, View.GONE);
				}
				
				@Override
				public void onConnectionError(int errorId, String message) {
					setProgressView(mViewProgress, View.GONE);
				}
			});
			
			conn.post(new API().getCreateBoard());
		}
	}

}
