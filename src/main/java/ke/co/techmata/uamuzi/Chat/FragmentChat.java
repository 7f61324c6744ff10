/*
 * Shows the chat groups in a vertical list fetched from a server endpoint with Volley. The fetch
 * runs when the view is created, on every resume and on swipe-to-refresh. Each successful response
 * refills the static shared chatList, merges in the last text and unread count kept in the local
 * database, and subscribes to one messaging topic per group. Callers pass a ServiceCallback whose
 * onSuccess builds a new adapter from chatList and hides the progress bar. The stored notification
 * data is wiped whenever the list is created or resumed.
 */
package ke.co.techmata.uamuzi.Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.adapters.GroupAdapter;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.GroupModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChat extends Fragment {

    private RecyclerView rvChatList;
    private ProgressBar pbChatList;
    /**
     * Static, so it is shared by every instance of this fragment and outlives the view.
     * getGroupList clears and refills it on each successful response, and each new GroupAdapter
     * reads it directly.
     */
    static public ArrayList<GroupModel> chatList = new ArrayList<>();
    private SwipeRefreshLayout swipeChatList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);

        rvChatList = (RecyclerView) view.findViewById(R.id.rvChatList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvChatList.setLayoutManager(mLayoutManager);

        pbChatList = (ProgressBar) view.findViewById(R.id.pbChatList);
        // Stays visible until the first fetch finishes, whether that fetch succeeds or fails.
        pbChatList.setVisibility(View.VISIBLE);

        swipeChatList = (SwipeRefreshLayout) view.findViewById(R.id.swipeChatList);
        // Swipe refetches and, unlike the other callbacks, stops the refresh spinner when done.
        swipeChatList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                getGroupList(new ServiceCallback() {
                    @Override
                    public void onSuccess() {
                        GroupAdapter groupAdapter = new GroupAdapter(getActivity(), chatList);
                        rvChatList.setAdapter(groupAdapter);
                        pbChatList.setVisibility(View.GONE);
                        swipeChatList.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(String error) {
                        pbChatList.setVisibility(View.GONE);
                        swipeChatList.setRefreshing(false);
                    }
                });
            }
        });

        // This is the initial load. On a fresh start onResume also fetches, so two requests can be
        // in flight at once. Each response clears chatList before refilling it, so the list ends
        // up holding only the last response to arrive.
        getGroupList(new ServiceCallback() {
            @Override
            public void onSuccess() {
                // A new adapter is built on each success rather than notifying the old one, so the
                // list view is reset to the fresh contents.
                GroupAdapter groupAdapter = new GroupAdapter(getActivity(), chatList);
                rvChatList.setAdapter(groupAdapter);
                pbChatList.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String error) {
                pbChatList.setVisibility(View.GONE);
            }
        });

        // Clears every key in the NotificationData preferences file, so any notification data
        // stored there is discarded once the chat list is shown.
        SharedPreferences prefData = getActivity().getSharedPreferences("NotificationData", Context.MODE_PRIVATE);
        prefData.edit().clear().apply();

        return view;
    }

    //On Resume
    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the fragment comes back to the foreground, so the last texts and
        // unread counts taken from the local database are current.
        getGroupList(new ServiceCallback() {
            @Override
            public void onSuccess() {
                GroupAdapter groupAdapter = new GroupAdapter(getActivity(), chatList);
                rvChatList.setAdapter(groupAdapter);
                pbChatList.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String error) {
                pbChatList.setVisibility(View.GONE);
            }
        });
        SharedPreferences prefData = getActivity().getSharedPreferences("NotificationData", Context.MODE_PRIVATE);
        prefData.edit().clear().apply();
    }

    //On Pause
    @Override
    public void onPause() {
        onDestroy();
        super.onPause();
    }

    //retrieve group list
    private void getGroupList(final ServiceCallback callback) {
        // Created once per fetch and captured by the response listener, which queries it once for
        // each group.
        final UamuziDBHelper mDB = new UamuziDBHelper(getContext());

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                "https://app.example/api/convo/group", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray groupListArray) {
                        // Cleared only when a response arrives. On a network error the previous
                        // contents stay in place.
                        chatList.clear();

                        for (int i = 0; i < groupListArray.length(); i++) {
                            try {
                                JSONObject obj = groupListArray.getJSONObject(i);
                                // The key is built from two numeric fields: for example, level_id
                                // 2 and area_id 15 give "2_15". It serves both as the lookup key
                                // for the local group record and as the messaging topic name. A
                                // missing field throws JSONException.
                                String channel_id = obj.getInt("level_id") + "_" + obj.getInt("area_id");
                                GroupModel group = new GroupModel(obj);
                                GroupModel data = mDB.getGroupData(channel_id);
                                // Groups with no local record start with empty last text and zero
                                // unread.
                                if (data != null) {
                                    group.setLast_text(data.getLast_text());
                                    group.setUnread_count(data.getUnread_count());
                                } else {
                                    group.setLast_text("");
                                    group.setUnread_count(0);
                                }
                                chatList.add(group);
                                // Subscribes on every fetch, including repeats for groups that are
                                // already subscribed.
                                FirebaseMessaging.getInstance().subscribeToTopic(channel_id);
                            } catch (JSONException err) {
                                err.printStackTrace();
                                Toast.makeText(getActivity(), "Sorry, Unable to get chats. Please try again later", Toast.LENGTH_LONG).show();
                            }

                        }

                        callback.onSuccess();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                Log.i("chat", "volley error:" + error.getMessage());
                try {
                    // networkResponse is null when no HTTP response arrived, for example on a
                    // timeout or with no connection. The resulting NullPointerException is caught,
                    // so onFailure is still reached.
                    String erMsg = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myerrRes", erMsg);
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                }
                callback.onFailure(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The token is read from preferences at the moment Volley asks for the headers,
                // not when the request object is built.
                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(getActivity().getApplicationContext()));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", " ");
                params.put("edtEmail", " ");
                params.put("edtPass", " ");
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }
}
