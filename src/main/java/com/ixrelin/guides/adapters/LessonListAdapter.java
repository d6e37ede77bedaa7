/*
 * Displays lessonListFiltered, which starts as the same list as lessonList and is swapped by the
 * filter. Each bind fills the row's name, starts a Picasso load of the lesson icon into the row
 * image, and attaches a click handler capturing that lesson. The filter matches names
 * case-insensitively and publishes back on the UI thread, after which every row is rebound.
 */
package com.ixrelin.guides.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrelin.guides.R;
import com.ixrelin.guides.interfaces.LessonListAdapterListener;
import com.ixrelin.guides.manager.Utils;
import com.ixrelin.guides.models.LessonObj;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

// LessonListAdapter shows a list of lessons.
// The filter searches the lessons by name.
// Clicked items are passed on through lessonListAdapterListener.clickOnLesson.
public class LessonListAdapter extends RecyclerView.Adapter<LessonListAdapter.ViewHolder> implements Filterable {
    private final List<LessonObj> lessonList;
    private List<LessonObj> lessonListFiltered;
    /**
     * Must be set before a row is tapped, since the click handler calls it without a check.
     */
    public LessonListAdapterListener lessonListAdapterListener ;

    public LessonListAdapter(List<LessonObj> lessonList) {
        this.lessonList = lessonList;
        lessonListFiltered = lessonList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View itemview;
        private final TextView lessonName;
        private final ImageView lessonImage;
        /**
         * Holds the lesson last bound to this recycled row and is replaced on each updateData.
         */
        public LessonObj lessonObj;

        ViewHolder(View itemView) {
            super(itemView);
            itemview = itemView;
            lessonName = itemView.findViewById(R.id.lesson_name);
            lessonImage = itemView.findViewById(R.id.lesson_image);
        }
        void updateData(LessonObj lessonObj) {
            this.lessonObj = lessonObj;
            lessonName.setText(lessonObj.getName());
            // The placeholder image shows until Picasso finishes loading the icon URL built from
            // the lesson.
            Picasso.get()
                    .load(Utils.getIconUrl(lessonObj))
                    .placeholder(R.drawable.placeholder_image)
                    .into(lessonImage);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LessonObj current = lessonListFiltered.get(position);
        holder.updateData(current);

        // A new handler is set on every bind, so the recycled row always reports the lesson
        // captured here, not one from an earlier position.
        holder.itemview.setOnClickListener(view -> lessonListAdapterListener.clickOnLesson(current));

    }

    @Override
    public int getItemCount() {
        // Guards a null list, whether passed to the constructor or published by the filter, by
        // reporting no rows.
        if (lessonListFiltered == null) {
            return 0;
        } else {
            return lessonListFiltered.size();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<LessonObj> results;
                // An empty query restores the original list object, so all lessons show again.
                if (charString.isEmpty()) {
                    results = lessonList;
                } else {
                    List<LessonObj> filteredList = new ArrayList<>();
                    for (LessonObj lessonObj : lessonList){
                        // Keeps a lesson when the lowercased query occurs in its lowercased name;
                        // for example "PHO" matches "Photos basics".
                        if (lessonObj.getName().toLowerCase().contains(charString.toLowerCase()) || lessonObj.getName().contains(charSequence)) {
                            filteredList.add(lessonObj);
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
                // Called on the UI thread with performFiltering's result; notifyDataSetChanged
                // rebinds every row because no finer change is computed.
                lessonListFiltered = (ArrayList<LessonObj>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
