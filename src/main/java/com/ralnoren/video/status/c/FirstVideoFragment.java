/*
 * Builds a list of one category's videos. onCreateView makes a RecyclerView and calls loadVideos,
 * which POSTs task=get_videos with the category to the address in InterAds.sharedConfigValue
 * through a new Volley queue. The response listener runs on the main thread and parses the JSON
 * there. Only when success is 1 and every video parses does it set a VideoAdapter. Any other
 * answer, a parse failure or a network error only logs and leaves the list without an adapter. The
 * category field is the only state subclasses change, and they set it in their constructor, before
 * onCreateView sends the request.
 */
package com.ralnoren.video.status.c;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralnoren.video.status.InterAds;
import com.ralnoren.video.status.R;
import com.ralnoren.video.status.b.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Ram tab: lists the videos of its category from the server at InterAds.sharedConfigValue,
 * and a tap opens the video. SecondVideoFragment and ThirdVideoFragment only set their category.
 */
public class FirstVideoFragment extends Fragment {
    /**
     * Read when getParams runs, after construction, so a subclass constructor's value is the one
     * sent.
     */
    String category = "Ram";
    RecyclerView recyclerView;
    RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the fragment's whole view, built in code rather than inflated;
        // MainActivityTest relies on this when it casts getView() to RecyclerView.
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Runs on every view creation, so a recreated view sends a fresh request through a fresh
        // queue.
        loadVideos();
        return recyclerView;
    }

    private void loadVideos() {
        StringRequest videosReq = new StringRequest(Request.Method.POST, InterAds.sharedConfigValue,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logged at error level under this tag for every answer; Start.answered
                        // watches for it to know a request has returned.
                        Log.e("Response::", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A missing success key throws JSONException, which the catch below
                            // absorbs; a success other than 1 leaves the list with no adapter.
                            if (jObj.getInt("success") == 1) {
                                JSONArray videosarr = jObj.getJSONObject("response").getJSONArray("videos");
                                ArrayList<VideoInfo> videoList = new ArrayList<>();
                                // getString throws if any of title, url or thumbnail is missing,
                                // which skips the setAdapter call, so one bad entry leaves the
                                // whole list empty, not just that row.
                                for (int i = 0; i < videosarr.length(); i++) {
                                    JSONObject jobj1 = videosarr.getJSONObject(i);
                                    VideoInfo info = new VideoInfo();
                                    info.setTitle(jobj1.getString("title"));
                                    info.setUrl(jobj1.getString("url"));
                                    info.setThumbnail(jobj1.getString("thumbnail"));
                                    videoList.add(info);
                                }
                                // The adapter is set once, after the whole array has parsed, so
                                // the list never shows a partial result.
                                recyclerView.setAdapter(new VideoAdapter(videoList));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Tests search for this exact tag, erorr::, to detect a failed request.
                Log.e("erorr::", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded POST body, for example
                // task=get_videos&category=Ram for this class.
                Map<String, String> params = new HashMap<String, String>();
                params.put("task", "get_videos");
                params.put("category", category);
                return params;
            }

        };

        // A new queue per load, kept in the field so onDestroyView can stop it.
        requestQueue = Volley.newRequestQueue(recyclerView.getContext());
        requestQueue.add(videosReq);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadVideos runs in every onCreateView, so the queue is set whenever the view is
        // destroyed.
        requestQueue.stop();
    }

    /**
     * Every row uses the app_adpt layout, with appname for the title and appimg for the thumbnail.
     */
    class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<VideoInfo> videos;

        VideoAdapter(ArrayList<VideoInfo> videos) {
            this.videos = videos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_adpt, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; views are
            // looked up by id on each bind instead of being cached.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final VideoInfo info = videos.get(position);
            ((TextView) holder.itemView.findViewById(R.id.appname)).setText(info.getTitle());
            // Glide is tied to the fragment's lifecycle, and the placeholder shows until the
            // thumbnail loads.
            Glide.with(FirstVideoFragment.this).applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.ic_launcher_round)).load(info.getThumbnail()).into((ImageView) holder.itemView.findViewById(R.id.appimg));
            // The listener is set again on every bind, so a recycled row opens the url of the
            // video it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // setDataAndType sets both at once, because setData alone clears the type and
                    // setType alone clears the data.
                    i.setDataAndType(Uri.parse(info.getUrl()), "video/*");
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }
}
