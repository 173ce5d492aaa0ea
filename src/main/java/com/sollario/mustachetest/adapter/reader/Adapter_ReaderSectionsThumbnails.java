package com.sollario.mustachetest.adapter.reader;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderSections;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Section thumbnails come from a stored URL template when mSectionReaderPages has entries.
 * Otherwise they are streamed from an image URL built per section.
 */
public class Adapter_ReaderSectionsThumbnails extends Adapter_ReaderSections {

    //ReaderPage utils
    public String mEditionGuid;
    public String mPublicationGuid;
    /**
     * Read at the same position as mReaderEditionSections, so it needs an entry for every section
     * position.
     */
    public ArrayList<ReaderPage> mSectionReaderPages;		//References to Mustache-specific ReaderPages for the section thumbnails
	public String mFolderPath;
    public String mDefaultImageUrl;

    //---Constructors--------------------------------------------------------------------------------

    public Adapter_ReaderSectionsThumbnails(InfinityProApplication _application){
        super(_application);
    }

    //---Adapter--------------------------------------------------------------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Setup the Viewholder
        RecyclerView.ViewHolder cardHolder = null;

        // Returns null if inflation fails.
        try {

            // create a new view
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_reader_section_thumbnail, parent, false);

            // create the view holder for it
            cardHolder = new SectionThumbnailContentHolder(contentView);


        }catch(Exception e){
            //could put reporting here
            e.printStackTrace();
        }

        return cardHolder;
    }

    /* Define how the ViewHolder should be be populated*/
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first, and this method only adds the thumbnail.
        super.onBindViewHolder(holder, position);

        try {


            if(holder instanceof SectionThumbnailContentHolder){
                SectionThumbnailContentHolder thumbContentHolder = (SectionThumbnailContentHolder) holder;

                //Get the EditionSection
                EditionSection editionSection = mReaderEditionSections.get(position);


                //----Thumbnails-------------------------------------------------------------


                if(thumbContentHolder.mImageView !=null) {

					//Check where we are getting image URL from
					if(mSectionReaderPages !=null&& mSectionReaderPages.size()>0){

						//Get the Reader Page for this thumb
						ReaderPage readerPage = mSectionReaderPages.get(position);

						//STORED: Calculate the file path to which we will save the thumbnail locally
						String imgURL = mDefaultImageUrl;
						// The template takes the first character, the second character and the
						// full page identifier. For example, "abc123" fills in "a", "b" and
						// "abc123". Identifiers shorter than two characters throw, and the
						// thumbnail is left unset.
						imgURL = imgURL.replace("{PAGE_ID_0}", readerPage.thumbnailPageIdentifier.substring(0, 1));
						imgURL = imgURL.replace("{PAGE_ID_1}", readerPage.thumbnailPageIdentifier.substring(1, 2));
						imgURL = imgURL.replace("{PAGE_ID}", readerPage.thumbnailPageIdentifier);

						// The file path is mFolderPath directly followed by the hash of the
						// resolved URL, so the folder path needs its trailing separator.
						String imgFilePath = mFolderPath + ReaderManager.hash(imgURL);

						//If the downloaded thumbnail image exists in storage, load it from the local file
						if(thumbnailExists(imgFilePath)) {
							// The tag is what the loader compares against to tell whether this
							// holder still wants the image.
							thumbContentHolder.mImageView.setTag(imgFilePath);
							InfinityProApplication.mImageHandler.loadBitmap(imgFilePath,thumbContentHolder.mImageView);
						} else {
							//Store the tag for the Handler to check if this holder still requires the image we are going to go and fetch
							thumbContentHolder.mImageView.setTag(imgURL);
							//If it does not exist, we load it an image download....
							loadImage(thumbContentHolder.mImageView,imgURL);

						}
					}else{
						//STREAMED
						EditionStub editionStub =  ReaderManager.findEdition(mEditionGuid);

						// In streamed mode the page number comes from the section, and the height
						// comes from the edition cover size.
						Map<String, String> imgDetails =  new HashMap<>();
						imgDetails.put("h", ReaderManager.mEditionCoverSize);
						imgDetails.put("eid", mEditionGuid);
						imgDetails.put("pnum", editionSection.pageNumber);		//Basing off the EditionSection page number
						imgDetails.put("pbid", mPublicationGuid);

						// An edition that cannot be found is treated as unencrypted.
						String imgURL = EncryptionUtils.getImageURL(((editionStub!=null)?editionStub.mIsEncrypted:false), imgDetails);
						//Store the tag for the Handler to check if this holder still requires the image we are going to go and fetch
						thumbContentHolder.mImageView.setTag(imgURL);
						//Load it via an image download....
						loadImage(thumbContentHolder.mImageView,imgURL);
					}

				}


            }


        }catch(Exception e){
            //could put reporting here
            e.printStackTrace();
        }
    }

    /*
    *  Cancel any pending image load for the recycled holder
    * */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder){
        super.onViewRecycled(holder);

        try{
            //IMAGE
            if(holder instanceof SectionThumbnailContentHolder){
                SectionThumbnailContentHolder thumbContentHolder = (SectionThumbnailContentHolder)holder;
                // Cancels any pending load, so a recycled view does not receive the previous
                // section's image.
                MustacheApplication.mImageHandler.cancelLoading(thumbContentHolder.mImageView);
            }

        }catch(Exception e){
            //could put reporting here
            e.printStackTrace();
        }
    }

    //---Functionality-------------------------------------------------------------------------------

    protected boolean thumbnailExists(String imgPath){
        // Any failure reports the file as missing, which leads to a download.
        boolean blnExists = false;

        try{
            File imageFile = new File(imgPath);
            blnExists = imageFile.exists();
        }catch(Exception e){}

        return blnExists;
    }

    //---Subclassed-Items-------------------------------------------------------------------------------------

    protected class SectionThumbnailContentHolder extends Adapter_ReaderSections.SectionContentHolder{

        //Class Objects
        public ImageView mImageView;

        /**
         * mImageView stays null if the layout lacks the id, and binding then skips the thumbnail.
         */
        public SectionThumbnailContentHolder(View itemView) {
            super(itemView);

            try {
                mImageView = (ImageView) itemView.findViewById(R.id.card_reader_section_image);
            }catch(Exception e){
                //could put reporting here
                e.printStackTrace();
            }
        }
    }
}
