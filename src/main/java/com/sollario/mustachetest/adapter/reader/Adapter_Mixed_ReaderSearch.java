package com.sollario.mustachetest.adapter.reader;

import android.content.Context;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.reader.Adapter_V3SearchPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Search-results adapter that replaces the page labels, the thumbnail URL and the key lookup with
 * application-specific ones.
 */
public class Adapter_Mixed_ReaderSearch extends Adapter_V3SearchPro {

	//Class Objects
	protected MustacheApplication mApplication = MustacheApplication.getInstance();

    //---Constructors--------------------------------------------------------------------------------

    public Adapter_Mixed_ReaderSearch(ArrayList<PS_SearchResult> searchResults, Context context) {
        super(searchResults, context);
    }

    //---Functionality-------------------------------------------------------------------------------

	@Override
	protected void setPageTitle(TextView pageLabel, int pageNumber){
		// Any exception falls through to the default title below.
		try{

			//Check if we use special labels
			if(mApplication.mReaderUsesFrontCoverLabel){

				//Get the 'Page' Lang to add infront of any label
				String label = application.getTranslatedString(R.string.page) + " ";

				// With cover labels, page 1 is the front cover and page 2 the inside front cover.
				// Later pages are numbered from 1, so pageNumber 5 shows the translated "Page"
				// followed by "3".
				if(pageNumber==1)			label += mApplication.getTranslatedString(R.string.reader_label_frontCover_thumbnail);
				else if (pageNumber==2)		label += mApplication.getTranslatedString(R.string.reader_label_insideFrontCover_thumbnail);
				else 						label += Integer.toString(pageNumber-2);		//render page number if not special case

				//Set the page title
				pageLabel.setText(label);

				//Exit
				return;
			}
		}catch(Exception e){
			//could put reporting here
			e.printStackTrace();
		}

		//If there is no special labels, render this.
		super.setPageTitle(pageLabel,pageNumber);
	}

    /*
    *  This will override the global mechanism of generating an image URL
    * */
    @Override
    protected String getThumbUrl(String eid, int pnum){
        // Search thumbnails are requested at height 200 and always unencrypted, because the first
        // argument is false.
        Map<String, String> imgDetails = new HashMap<>();
        imgDetails.put("eid", eid);
        imgDetails.put("h", "200");
        imgDetails.put("pnum", String.valueOf(pnum));
        return EncryptionUtils.getImageURL(false , imgDetails);
    }

	@Override
	public String getDecryptionKeyForEid(String eid) {
		String key = null;
		// Stays null if the lookup throws.
		try{
			key = mApplication.getDecryptionKeyForEid(eid);
		}catch (Exception e){
			e.printStackTrace();
		}
		return key;
	}
}
