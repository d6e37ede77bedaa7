/*
 * Lists liked lessons with the same row layout, icon loading and name filter as the plain lesson
 * list, but reports taps to likedLessonAdapterListener.onClickLikedLesson. lessonListFiltered is
 * what is displayed: it starts as the constructor's list and is replaced whenever a filter result
 * is published, followed by a full rebind.
 */
package com.ixrelin.guides.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrelin.guides.R;
import com.ixrelin.guides.interfaces.LikedLessonAdapterListener;
import com.ixrelin.guides.manager.Utils;
import com.ixrelin.guides.models.LessonObj;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LikedLessonListAdapter extends RecyclerView.Adapter<LikedLessonListAdapter.ViewHolder> implements Filterable {
    private final List<LessonObj> lessonList;
    private List<LessonObj> lessonListFiltered;
    /**
     * Called directly from every row's click handler, so it has to be assigned before the user can
     * tap a row.
     */
    public LikedLessonAdapterListener likedLessonAdapterListener;

    public LikedLessonListAdapter(List<LessonObj> lessonList) {
        this.lessonList = lessonList;
        lessonListFiltered = lessonList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View itemview;
        private final TextView lessonName;
        private final ImageView lessonImage;
        public LessonObj lessonObj;

        ViewHolder(View itemView) {
            super(itemView);
            itemview = itemView;
            lessonName = itemView.findViewById(R.id.lesson_name);
            lessonImage = itemView.findViewById(R.id.lesson_image);
        }
        /**
         * Stores the lesson for later reads of the public lessonObj field, then sets the name and
         * queues the icon load with a placeholder.
         */
        void updateData(LessonObj lessonObj) {            this.lessonObj = lessonObj;
            lessonName.setText(lessonObj.getName());
            Picasso.get()
                    .load(Utils.getIconUrl(lessonObj))
                    .placeholder(R.drawable.placeholder_image)
                    .into(lessonImage);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes the filtered list, so after a search row 0 is the first matching
        // lesson, not the first liked one.
        LessonObj current = lessonListFiltered.get(position);
        holder.updateData(current);

        // Replaced on each bind, so the tap always reports the lesson this holder currently shows.
        holder.itemview.setOnClickListener(view -> likedLessonAdapterListener.onClickLikedLesson(current));

    }

    @Override
    public int getItemCount() {
        // Reports no rows when the list is null instead of dereferencing it.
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
                // Empty text returns the unfiltered list object itself, undoing any earlier
                // search.
                if (charString.isEmpty()) {
                    results = lessonList;
                } else {
                    List<LessonObj> filteredList = new ArrayList<>();
                    for (LessonObj lessonObj : lessonList) {
                        // Case-insensitive substring test on the name: query "Note" keeps "Sticky
                        // notes" because "note" appears in "sticky notes".
                        if (lessonObj.getName().toLowerCase().contains(charString.toLowerCase()) ||
                            lessonObj.getName().contains(charSequence)) {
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
                // The list from performFiltering becomes the displayed one on the UI thread, and
                // every visible row is rebound.
                lessonListFiltered = (ArrayList<LessonObj>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
