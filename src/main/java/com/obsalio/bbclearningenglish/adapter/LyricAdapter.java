/*
 * Shows transcript lines in a RecyclerView, each as HTML text with a jump button that seeks
 * playback to that line. The row at selectedPosition is drawn yellow and the others white, in a
 * text size chosen by an index at construction. When selectable is set, the rest depends on the
 * platform: from API 14 a tap picks the word under the finger, and on API 11–13 a custom selection
 * menu offers Translate and Share. Translate and tap both pass text to the hosting activity's
 * refreshAds, so the activity must be a MainActivity.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.model.Lyric;
import com.obsalio.bbclearningenglish.utils.AppUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ConstantConditions")
public final class LyricAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Index of the row drawn in the highlight colour; rows only repaint after the adapter is
	 * notified of a change.
	 */
	public int selectedPosition = 0;
	public int anchorPosition = 0;
	public ArrayList<Lyric> lyrics;
	/**
	 * May stay null, in which case jump clicks do nothing.
	 */
	public LyricListener lyricListener;
	private Activity activity;
	private boolean selectable = true;
	/**
	 * Passed to TextView.setTextSize(float), which reads it in scaled pixels (sp).
	 */
	private int textSize = 14;


	public LyricAdapter(Activity activity, ArrayList<Lyric> lyrics, boolean selectable, int textSizeIndex) {
		this.lyrics = lyrics;
		this.activity = activity;
		this.selectable = selectable;
		// Index 0, 1 and 2 give 14, 18 and 22 sp; any other index keeps the default of 14.
		switch (textSizeIndex)
		{
			case 0:
				textSize = 14;
				break;
			case 1:
				textSize = 18;
				break;
			case 2:
				textSize = 22;
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		View itemView = LayoutInflater.from(activity).inflate(R.layout.item_transcript, parent, false);
		LyricViewHolder viewHolder = new LyricViewHolder(itemView);
		viewHolder.transcriptText = (TextView) itemView.findViewById(R.id.txt_data_transcript);
		viewHolder.jumpButton = (ImageView) itemView.findViewById(R.id.img_jump);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof LyricViewHolder) {
			final LyricViewHolder viewHolder = (LyricViewHolder) holder;

			// drop trailing whitespace while keeping the formatted spans
			CharSequence html = Html.fromHtml(lyrics.get(position).getData());
			CharSequence trimmed;
			if (html == null) {
				trimmed = "";
			} else {
				int length = html.length();
				// Html.fromHtml can leave trailing newlines from block tags. For example, "Hi
				// there\n\n" has length 10 and is cut to its first 8 characters, while the spans
				// inside are kept.
				while (length > 0 && Character.isWhitespace(html.charAt(length - 1))) {
					length--;
				}
				trimmed = html.subSequence(0, length);
			}
			viewHolder.transcriptText.setText(trimmed);

			if (position == selectedPosition) {
				viewHolder.transcriptText.setTextColor(Color.parseColor("#F7FE2E"));
			} else {
				viewHolder.transcriptText.setTextColor(Color.parseColor("#FFFFFF"));
			}
			viewHolder.transcriptText.setTextSize(textSize);
			// The click listener keeps the position from this bind and looks up that line's time
			// when tapped.
			viewHolder.jumpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lyricListener != null) {
						// Seeks playback to the line's time in milliseconds.
						lyricListener.onSeekTo(lyrics.get(position).getTime());
					}
				}
			});

			if (selectable) {
				// On API 14 and up the word is found from the touch point, which needs
				// TextView.getOffsetForPosition.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					viewHolder.transcriptText.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Only the finger lift is handled, so a single tap is resolved once.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								final TextView textView = viewHolder.transcriptText;
								// The offset may fall outside the text; then the word stays empty
								// and refreshAds receives "".
								int offset = textView.getOffsetForPosition(event.getX(), event.getY());
								final String text = textView.getText().toString();
								String selectedWord = "";
								if (offset >= 0 && offset < text.length()) {
									// a tap between words picks the word before it
									String previousWord = "";
									// Each \w+ match is a run of letters, digits or underscores;
									// punctuation and spaces split words.
									Pattern pattern = Pattern.compile("(?i)\\w+");
									Matcher matcher = pattern.matcher(text);
									while (matcher.find())
									{
										String word = matcher.group();
										int start = matcher.start();
										int end = matcher.end();

										if (start <= offset && end > offset)
										{
											selectedWord = word;
											break;
										}
										else if (start > offset)
										{
											selectedWord = previousWord;
											break;
										}
										previousWord = word;
									}
								}
								((MainActivity) activity).refreshAds(selectedWord);
							}
							// Returning false leaves the event unconsumed, so the TextView still
							// handles its own touch behaviour.
							return false;
						}
					});
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// API 11–13 instead replaces the text selection menu with custom actions.
					viewHolder.transcriptText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
						@Override
						public boolean onCreateActionMode(ActionMode mode, Menu menu) {
							// Copy is removed, and the two added items get ids 0 and 1, which
							// onActionItemClicked switches on.
							menu.removeItem(android.R.id.copy);
							menu.add(Menu.NONE, 0, Menu.NONE, "Translate").setIcon(R.drawable.ic_menu_dict);
							menu.add(Menu.NONE, 1, Menu.NONE, "Share").setIcon(R.drawable.ic_action_share_menu);

							if (selectable) {
								int min = 0;
								int max = viewHolder.transcriptText.getText().length();
								// Without focus the whole line is used. Math.max(0, ...) turns a
								// missing selection (-1) into 0. A backwards selection such as
								// start 7, end 3 becomes the range 3 to 7.
								if (viewHolder.transcriptText.isFocused()) {
									final int selStart = viewHolder.transcriptText.getSelectionStart();
									final int selEnd = viewHolder.transcriptText.getSelectionEnd();

									min = Math.max(0, Math.min(selStart, selEnd));
									max = Math.max(0, Math.max(selStart, selEnd));
								}

								final CharSequence selectedText = viewHolder.transcriptText.getText().subSequence(min, max);
								((MainActivity) activity).refreshAds(selectedText.toString());
							}

							// Returning true lets the action mode start with this menu.
							return true;
						}

						@Override
						public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
							return true;
						}

						@Override
						public boolean onActionItemClicked( ActionMode mode, MenuItem item ) {
							boolean handled = false;
							int min;
							int max;
							CharSequence selectedText;
							// Id 0 sends the selection to refreshAds; id 1 shares it as text. Both
							// close the menu afterwards.
							switch (item.getItemId()) {
							case 0:
								min = 0;
								max = viewHolder.transcriptText.getText().length();
								if (viewHolder.transcriptText.isFocused()) {
									final int selStart = viewHolder.transcriptText.getSelectionStart();
									final int selEnd = viewHolder.transcriptText.getSelectionEnd();

									min = Math.max(0, Math.min(selStart, selEnd));
									max = Math.max(0, Math.max(selStart, selEnd));
								}

								selectedText = viewHolder.transcriptText.getText().subSequence(min, max);
								((MainActivity) activity).refreshAds(selectedText.toString());
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									mode.finish();
								}
								handled = true;
								break;

							case 1:
								min = 0;
								max = viewHolder.transcriptText.getText().length();
								if (viewHolder.transcriptText.isFocused()) {
									final int selStart = viewHolder.transcriptText.getSelectionStart();
									final int selEnd = viewHolder.transcriptText.getSelectionEnd();

									min = Math.max(0, Math.min(selStart, selEnd));
									max = Math.max(0, Math.max(selStart, selEnd));
								}

								selectedText = viewHolder.transcriptText.getText().subSequence(min, max);
								AppUtils.shareText(activity, selectedText.toString());
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									mode.finish();
								}
								handled = true;
								break;
							}

							// Any other item returns false, which leaves it to default handling.
							return handled;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
						}
					});
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return lyrics.size();
	}

	public interface LyricListener {
		/**
		 * Receives the line's time value, not the row index.
		 */
		void onSeekTo(int position);

		void onLyricClick(int position);
	}

	/**
	 * Its views are looked up once in onCreateViewHolder and reused across binds.
	 */
	private final class LyricViewHolder extends RecyclerView.ViewHolder {
		public TextView transcriptText;
		public ImageView jumpButton;

		public LyricViewHolder(View itemView) {
			super(itemView);
		}
	}
}
