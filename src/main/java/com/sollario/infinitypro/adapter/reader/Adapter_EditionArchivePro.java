/*
 * Backs an edition-archive list that shows a normal card for each edition, or a progress card
 * while ReaderManager reports that edition as downloading. getItemViewType picks the card kind,
 * onCreateViewHolder inflates and styles it, and onBindViewHolder either labels the download
 * button from the download state or loads the cover and attaches a download listener. Listeners
 * live in two maps: edition guid to listener, and listener to a ListenerStub holding the bound
 * view holder and position. Download callbacks look up that stub to update the progress bar on the
 * view's thread; finish and failure drop entries and rebind the row. mApplication must be set
 * before holders are created or bound.
 */
package com.sollario.infinitypro.adapter.reader;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.util.HashMap;

public class Adapter_EditionArchivePro extends ArchiveAdapter {

	/**
	 * Returned by getItemViewType for rows whose edition is downloading, and matched in
	 * onCreateViewHolder's switch to inflate the progress card.
	 */
	private static final int mDownloadingViewCode = 1;
	/**
	 * Edition guid to the listener registered for it, so rebinding a downloading row reuses that
	 * listener instead of registering another; values are stored as Object and cast back in
	 * assignListener.
	 */
	protected HashMap<String, Object> mDownloadListeners = new HashMap<>();
	/**
	 * Listener to the ListenerStub naming the holder and position its callbacks update; each
	 * rebind overwrites these, so progress follows whichever holder showed the row last.
	 */
	protected HashMap<Object, ListenerStub> mDownloadListenersMap = new HashMap<Object, ListenerStub>();
	/**
	 * Set on every normal card's download button at creation; onBindViewHolder tags the button
	 * with its stub and position so one listener can tell rows apart.
	 */
	public View.OnClickListener mButtonClickListener;
	public Typeface mTypeface;
	/**
	 * Colour handed to the style handler when building the progress drawable for downloading
	 * cards.
	 */
	public int mTintColour;
	public InfinityProApplication mApplication;
	/**
	 * When false, bind sets only the button text and leaves its background to the caller.
	 */
	protected boolean applyDefaultBackgrounds = true;
	public boolean mExists = true;

	/**
	 * Holder for normal cards; the extra fields are filled in onCreateViewHolder, and only because
	 * getViewHolder makes the base adapter create this type.
	 */
	public static class EditionProViewHolder extends EditionViewHolder {
		public View mImageContainer;
		public Button mDownloadButton;
		public EditionProViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Holder for the downloading card, which swaps the download button for a progress bar.
	 */
	public static class EditionDownloadingViewHolder extends EditionViewHolder{
		public ProgressBar mProgress;
		public View mImageContainer;
		public EditionDownloadingViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Any exception during the lookup falls through to the base type, so a bad position shows
		// a normal card rather than failing.
		try {
			EditionStub stub = editionStubs.get(position);
			// Example: if the edition at position 3 is downloading, this returns 1 and the row is
			// inflated from card_edition_downloading.
			if (ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid)){
				return mDownloadingViewCode;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return super.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A setup step that throws leaves the holder as built so far; null only if inflation throws.
		RecyclerView.ViewHolder viewHolder = null;
		try {
			switch (viewType){
				case mDownloadingViewCode:
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_edition_downloading, parent, false);
					viewHolder = new EditionDownloadingViewHolder(view);
					((EditionDownloadingViewHolder)viewHolder).imageView = (VolleyImageView) view.findViewById(R.id.grid_item_icon);
					((EditionDownloadingViewHolder)viewHolder).textView = (TextView) view.findViewById(R.id.grid_item_tv);
					((EditionDownloadingViewHolder)viewHolder).mProgress = (ProgressBar) view.findViewById(R.id.grid_item_progress);
					((EditionDownloadingViewHolder)viewHolder).mProgress.setProgressDrawable(createDrawable(mApplication));
					((EditionDownloadingViewHolder)viewHolder).mImageContainer = viewHolder.itemView.findViewById(R.id.card_edition_imageContainer);
					// Needs mApplication already set; otherwise this throws, and the holder is
					// returned without a styled background.
					mApplication.mStyleHandler.applyBackground(((EditionDownloadingViewHolder)viewHolder).mImageContainer, false, false);
					break;
				default:
					// The base adapter builds the holder through getViewHolder, which returns
					// EditionProViewHolder here, so the branch below normally runs.
					viewHolder = super.onCreateViewHolder(parent, viewType);
					if (viewHolder instanceof EditionProViewHolder){
						((EditionProViewHolder)viewHolder).mDownloadButton = (Button) viewHolder.itemView.findViewById(R.id.grid_item_button);
						((EditionProViewHolder)viewHolder).mDownloadButton.setOnClickListener(mButtonClickListener);
						((EditionProViewHolder)viewHolder).mImageContainer = viewHolder.itemView.findViewById(R.id.card_edition_imageContainer);
						// Posted to the view, so the typeface shows up after this method returns.
						applyTypeface(((EditionProViewHolder)viewHolder).textView);
						mApplication.mStyleHandler.applyBackground(((EditionProViewHolder)viewHolder).mImageContainer, false, false);
					}
					break;
			}
			return viewHolder;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return viewHolder;
	}

	@Override
	protected EditionViewHolder getViewHolder(View itemView) {
		return new EditionProViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Base binding runs first; everything below adds to it.
		super.onBindViewHolder(holder, position);
		try {
			// Without the application nothing beyond the base binding is done.
			if (mApplication != null) {
				final EditionStub stub = editionStubs.get(position);
				if (holder instanceof EditionProViewHolder) {
					if (((EditionProViewHolder) holder).mDownloadButton != null) {
						final Button button = ((EditionProViewHolder) holder).mDownloadButton;
						// These tags let mButtonClickListener recover the edition and row from the
						// clicked button.
						button.setTag(R.id.tag_editionStub, stub);
						button.setTag(R.id.tag_recyclerPosition, position);
						// Download state is read when the posted runnable runs, not at bind time,
						// so the label reflects the state at that moment.
						button.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (mTypeface != null) {
										button.setTypeface(mTypeface);
									}
									// Downloaded editions get "Read" with a green background; all
									// others get "Download" with a grey one.
									if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
										button.setText(mApplication.getTranslatedString(R.string.Read));
										if (applyDefaultBackgrounds) {
											button.setBackgroundResource(R.drawable.button_green_tintable);
										}
									} else {
										button.setText(mApplication.getTranslatedString(R.string.Download));
										if (applyDefaultBackgrounds) {
											button.setBackgroundResource(R.drawable.button_grey_tintable);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} else if (holder instanceof EditionDownloadingViewHolder){
					EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder) holder;
					// Example: for publication guid P and edition guid E this gives filesDir +
					// "/pdfs/P/E/", the local directory passed to loadImage with the cover URL.
					String dir = holder.itemView.getContext().getFilesDir() + "/pdfs/";
					dir += stub.mPubGuid + "/" + stub.mEditionGuid + "/";
					String editionCoverUrl = getEditionCoverUrl(viewHolder.mImageContainer.getContext(), stub);
					loadImageUrl(viewHolder.imageView, editionCoverUrl, dir);
					applyTypeface(viewHolder.textView);
					// Registers or reuses the edition's listener and calls
					// ReaderManager.downloadEdition again, so each bind of a downloading row
					// repeats that call.
					assignListener(stub, viewHolder, position);
					// Styles the image view here, while onCreateViewHolder styled the image
					// container.
					mApplication.mStyleHandler.applyBackground(viewHolder.imageView, false, false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the progress drawable in mTintColour; returns null if the style handler throws or
	 * mApplication is unset.
	 */
	public Drawable createDrawable(Context context)
	{
		Drawable d = null;
		try{
			d = mApplication.mStyleHandler.createDrawable(context,mTintColour);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return d;
	}

	/**
	 * Same as the one-argument form but with the colour given by the caller.
	 */
	public Drawable createDrawable(Context context, int colour)
	{
		Drawable d = null;
		try{
			d = mApplication.mStyleHandler.createDrawable(context,colour);

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return d;
	}

	/**
	 * Null views are ignored, and the typeface is applied only when one has been set.
	 */
	protected void applyTypeface(final TextView textView){
		try {
			if (textView != null){
				textView.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (mTypeface != null) {
								textView.setTypeface(mTypeface);
							}
							textView.setText(textView.getText());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the download in a new listener that passes itself to each notify method, so they can
	 * find its ListenerStub by identity.
	 */
	protected void assignListener(EditionStub savedEdition, RecyclerView.ViewHolder holder, int position){
		try {
			assignListener(savedEdition, position, holder, new Listeners.EditionDownloadListener() {

				@Override
				public void editionInQueue() {
					try {
						notifyEditionDownloadQueued(this);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void updateEditionProgress(Integer progressPercentage) {
					try {
						notifyEditionDownloadProgress(this, progressPercentage);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void editionDownloadFinished() {
					try {
						notifyEditionDownloadFinished(this);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void editionDownloadFailed(DownloaderException ex) {
					try {
						notifyEditionDownloadFailed(this, ex);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A queued download turns the progress bar indeterminate; a listener with no stub throws and
	 * is caught.
	 */
	protected void notifyEditionDownloadQueued(Listeners.EditionDownloadListener listener){
		try{
			if (mDownloadListenersMap != null) {
				ListenerStub packet = mDownloadListenersMap.get(listener);
				if (packet.mViewHolder instanceof EditionDownloadingViewHolder){
					EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder) packet.mViewHolder;
					final ProgressBar progressBar = viewHolder.mProgress;
					if (progressBar != null) {
						progressBar.post(new Runnable() {
							public void run() {
								try {
									if (progressBar != null) {
										progressBar.setIndeterminate(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Positive progress shows a determinate bar; zero or less falls back to indeterminate.
	 * Example: 45 sets the bar to 45, 0 keeps it spinning.
	 */
	protected void notifyEditionDownloadProgress(Listeners.EditionDownloadListener listener, int progressPercentage){
		try{
			if (mDownloadListenersMap != null) {
				ListenerStub packet = mDownloadListenersMap.get(listener);
				if (packet.mViewHolder instanceof EditionDownloadingViewHolder){
					EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder) packet.mViewHolder;
					final ProgressBar progressBar = viewHolder.mProgress;
					if (progressBar != null) {
						progressBar.post(new Runnable() {
							// Copies the percentage into the runnable so the posted code reads the
							// value from this call.
							final int progress = progressPercentage;
							public void run() {
								try {
									if (progressBar != null) {
										if (progress > 0) {
											progressBar.setIndeterminate(false);
											progressBar.setProgress(progress);
										} else {
											progressBar.setIndeterminate(true);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Removes both map entries and then rebinds the row. The rebind lets getItemViewType return
	 * the normal type once the edition is no longer downloading. The guid entry is found by its
	 * listener, so a list reloaded meanwhile does not matter.
	 */
	protected void notifyEditionDownloadFinished(Listeners.EditionDownloadListener listener){
		try{
			if (mDownloadListenersMap != null) {
				final ListenerStub packet = mDownloadListenersMap.get(listener);
				if (packet != null) {
					mDownloadListenersMap.remove(listener);
					// Removes the first map entry whose value is this listener.
					mDownloadListeners.values().remove(listener);
					if (packet.mViewHolder instanceof EditionDownloadingViewHolder){
						EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder) packet.mViewHolder;
						ProgressBar progressBar = viewHolder.mProgress;
						if (progressBar != null) {
							progressBar.post(new Runnable() {
								public void run() {
									try {
										// Runs on the progress bar's message queue, and only when
										// the stub's holder is a downloading holder.
										notifyItemChanged(packet.mPosition);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Tints the bar red, shows a toast unless the request was cancelled, and rebinds the row. Only
	 * the listener-to-stub entry is removed; the guid entry stays, so the next bind of that
	 * edition reuses the same listener.
	 */
	protected void notifyEditionDownloadFailed(Listeners.EditionDownloadListener listener, final DownloaderException ex){
		try{
			if (Consts.isDebug) {
				Log.w("Robin", "Exception: " + ex.error().name());
			}
			if (mDownloadListenersMap != null){
				final ListenerStub packet = mDownloadListenersMap.get(listener);
				if (packet != null) {
					if (packet.mViewHolder instanceof EditionDownloadingViewHolder){
						EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder) packet.mViewHolder;
						final ProgressBar progressBar = viewHolder.mProgress;
						if (progressBar != null) {
							progressBar.post(new Runnable() {
								public void run() {
									try {
										int colour = progressBar.getResources().getColor(R.color.red_dark);
										// MULTIPLY tints both the indeterminate and the
										// determinate drawable, whichever mode the bar is in.
										progressBar.getIndeterminateDrawable().setColorFilter(colour, PorterDuff.Mode.MULTIPLY);
										progressBar.getProgressDrawable().setColorFilter(colour, PorterDuff.Mode.MULTIPLY);
										if (ex != null){
											if(!ex.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
												Toast.makeText(progressBar.getContext(), mApplication.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
											}
										}
										notifyItemChanged(packet.mPosition);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
					// Removed straight away, before the posted runnable runs; the runnable keeps
					// its own reference to the stub.
					mDownloadListenersMap.remove(listener);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Order: find or store the guid's listener, reuse or create its stub, overwrite position and
	 * holder, then start the download. mListener holds the listener passed in, which is not the
	 * map key when an earlier listener was reused.
	 */
	protected void assignListener(EditionStub editionSummary, int position, RecyclerView.ViewHolder holder, Listeners.EditionDownloadListener editionListener){
		try{
			// reuse the listener already registered for this edition, if any
			Listeners.EditionDownloadListener listener = (Listeners.EditionDownloadListener) mDownloadListeners.get(editionSummary.mEditionGuid);
			if (listener == null) {
				listener = editionListener;
				mDownloadListeners.put(editionSummary.mEditionGuid, listener);
			}
			ListenerStub packet = mDownloadListenersMap.get(listener);
			if (packet == null) {
				packet = new ListenerStub();
			}
			packet.mPosition = position;
			packet.mListener = editionListener;
			packet.mViewHolder = holder;
			mDownloadListenersMap.put(listener, packet);
			// Called on every call, including when a listener was already registered for the
			// edition.
			ReaderManager.downloadEdition(editionSummary, listener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * After this the notify methods skip their work, and assignListener's failure on the null map
	 * is caught and printed.
	 */
	public void blankAdapter(){
		try {
			mDownloadListeners = null;
			mDownloadListenersMap = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
