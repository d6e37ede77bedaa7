/*
 * Binds each app to a row with its title, a see-more button and a nested three-column lesson grid
 * that is rebuilt on every bind from a database query by app id. Both kinds of tap end in
 * appListAdapterListener, and a lesson tap is forwarded through the nested LessonListAdapter. The
 * filter switches appObjsFiltered between the full list and a name-matched subset, and positions
 * and counts always read that filtered list.
 */
package com.ixrelin.guides.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrelin.guides.R;
import com.ixrelin.guides.interfaces.AppListAdapterListener;
import com.ixrelin.guides.manager.DatabaseHandler;
import com.ixrelin.guides.models.AppObj;
import com.ixrelin.guides.models.LessonObj;

import java.util.ArrayList;
import java.util.List;

// Shows each app with a grid of up to nine of its lessons
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder>implements Filterable {

    /**
     * Full list searched by the filter; appObjsFiltered starts as this same list and is what the
     * adapter actually displays.
     */
    private final List<AppObj> appObjs;
    private List<AppObj> appObjsFiltered;
    private final Context mContext;
    /**
     * Must be assigned before any tap, since both the see-more button and the nested lesson grid
     * call it directly when clicked.
     */
    public AppListAdapterListener appListAdapterListener ;

    public AppListAdapter(List<AppObj> appObjs, Context context){
        mContext = context;
        this.appObjs = appObjs;
        appObjsFiltered = appObjs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppObj current = appObjsFiltered.get(position);
        holder.updateData(current);

        DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
        // Queried afresh each time a row is bound, including when a recycled row scrolls back into
        // view.
        ArrayList<LessonObj> lessonObjs = new ArrayList<>(databaseHandler.getNineLessonsWithAppId(current.getApp_id()));
        LessonListAdapter lessonListAdapter = new LessonListAdapter(lessonObjs);
        // Three columns laid out vertically, so nine lessons would make three rows of three.
        GridLayoutManager lessonLayoutManager = new GridLayoutManager(mContext, 3);
        lessonLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reads appListAdapterListener when the lesson is tapped, not now, so a listener set after
        // binding is still used.
        lessonListAdapter.lessonListAdapterListener = (LessonObj lesson) ->
                appListAdapterListener.clickOnLessonInApp(lesson);
        holder.recyclerView.setAdapter(lessonListAdapter);
        holder.recyclerView.setLayoutManager(lessonLayoutManager);

    }

    @Override
    public int getItemCount() {
        return appObjsFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<AppObj> results;
                if (charString.isEmpty()) {
                    // An empty query publishes the full list itself rather than a copy.
                    results = appObjs;
                } else {
                    List<AppObj> filteredList = new ArrayList<>();
                    for (AppObj appObj : appObjs){
                        // Matches when the lowercased query is a substring of the lowercased name,
                        // so "mail" keeps an app named "Gmail".
                        if (appObj.getName().toLowerCase().contains(charString.toLowerCase()) || appObj.getName().contains(charString)) {
                            filteredList.add(appObj);
                        }
                    }
                    results = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering; replacing the list and notifying
                // redraws every row from the new subset.
                appObjsFiltered = (ArrayList<AppObj>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView app_name;
        private final RecyclerView recyclerView;
        private AppObj appObj;

        ViewHolder(View itemView) {
            super(itemView);
            app_name = itemView.findViewById(R.id.topic_title);
            Button button = itemView.findViewById(R.id.seemore);
            recyclerView = itemView.findViewById(R.id.lessoninapp);

            // The listener reads appObj at click time, so a recycled row reports the app it was
            // most recently bound to.
            button.setOnClickListener(view -> appListAdapterListener.clickedSeeMore(appObj));
        }

        void updateData(AppObj appObj) {
            this.appObj = appObj;
            app_name.setText(appObj.getName());

        }
    }
}
