/*
 * Binds a media description and its play state into a list row, reusing a recycled row when one is
 * passed in. The holder is kept as the row's view tag, so its child views are looked up once. The
 * last bound state is kept under a second tag, so the icon is only replaced when the state
 * changes.
 */
package britetia.goldentemplephotos;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class MediaListItemHolder {
        ImageView playIcon;
        TextView titleView;
        TextView descriptionView;

        static View bindView(Activity activity, View convertView, ViewGroup parent,
                             MediaDescriptionCompat description, int itemState) {
            MediaListItemHolder holder;
            // On a fresh row, -1 differs from states 1 to 3, so the icon gets set. If itemState is
            // itself -1, the switch is skipped and the icon keeps its layout visibility.
            Integer cachedState = -1;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.media_list_item,
                        parent, false);
                holder = new MediaListItemHolder();
                holder.playIcon = convertView.findViewById(R.id.play_eq);
                holder.titleView = convertView.findViewById(R.id.title);
                holder.descriptionView = convertView.findViewById(R.id.description);
                convertView.setTag(holder);
            } else {
                holder = (MediaListItemHolder) convertView.getTag();
                // Null if the row was first bound with itemState -1, since the tag is only written
                // inside the state check.
                cachedState = (Integer) convertView.getTag(R.id.tag_mediaitem_state_cache);
            }
            holder.titleView.setText(description.getTitle());
            holder.descriptionView.setText(description.getSubtitle());


            // When the state is unchanged the icon is left alone, which keeps a running equalizer
            // animation from restarting on every rebind.
            if (cachedState == null || cachedState != itemState) {
                // 1 = playable, 2 = paused, 3 = playing
                switch (itemState) {
                    case 1:
                        holder.playIcon.setImageDrawable(
                                activity.getResources().getDrawable(
                                        R.drawable.ic_play_arrow_black_36dp));
                        holder.playIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.playIcon.setImageDrawable(
                                activity.getResources().getDrawable(
                                        R.drawable.ic_equalizer1_white_36dp));
                        holder.playIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        AnimationDrawable animation = (AnimationDrawable)
                                activity.getResources().getDrawable(R.drawable.ic_equalizer_white_36dp);
                        holder.playIcon.setImageDrawable(animation);
                        holder.playIcon.setVisibility(View.VISIBLE);
                        animation.start();
                        break;
                    default:
                        holder.playIcon.setVisibility(View.GONE);
                }
                // Stored only after the icon is updated, so the cache always matches what the row
                // shows.
                convertView.setTag(R.id.tag_mediaitem_state_cache, itemState);
            }

            return convertView;
        }
    }
