/*
 * Shows one list that mixes running downloads with downloaded editions. onCreate builds the
 * adapter, fills its mSavedContent from loadContent and sets a tap handler that opens only
 * EditionStub entries marked as downloaded. An adapter observer re-runs showEmpty whenever items
 * are removed, so the empty message follows the list as entries disappear. onDestroy blanks the
 * adapter before the activity goes away.
 */
package com.sollario.mustachetest.activity.reader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollario.infinitypro.adapter.reader.Adapter_SavedContentPro;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The downloads screen: editions still downloading (with progress and Cancel) followed by the
 * downloaded editions, newest first. A tap on a downloaded edition opens it in the reader.
 */
public class Activity_Mixed_ReaderSavedEditionsPro extends AppCompatActivity {

    public MustacheApplication mApplication;
    public Adapter_SavedContentPro mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editions_saved_editions);
        mApplication = MustacheApplication.getInstance();
        setTitle(mApplication.getTranslatedString(R.string.editions_downloads));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAdapter = new Adapter_SavedContentPro(mApplication);
        // The list holds both running downloads and saved stubs. A tap is ignored unless the item
        // at index is an EditionStub whose download ReaderManager reports as finished, so taps on
        // running downloads do nothing here.
        mAdapter.mArticleClickListener = new Listeners.Listener_SavedClickListener() {
            @Override
            public void clicked(int index) {
                Object content = mAdapter.mSavedContent.get(index);
                if (content instanceof EditionStub && ReaderManager.isDownloadedEdition(((EditionStub) content).mEditionGuid)) {
                    mApplication.loadEdition(Activity_Mixed_ReaderSavedEditionsPro.this, (EditionStub) content);
                }
            }
        };
        mAdapter.mSavedContent = loadContent();
        RecyclerView list = (RecyclerView) findViewById(R.id.editions_savedList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        // Only removals trigger the check. Inserts or content changes leave the empty message as
        // it was until the next removal.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                showEmpty();
            }
        });
        // Sets the empty message for the initial content. It runs after mSavedContent is assigned,
        // so the count it reads reflects loadContent.
        showEmpty();
    }

    /** Running downloads first, then the downloaded editions, newest first. */
    protected ArrayList<Object> loadContent() {
        ArrayList<Object> content = new ArrayList<Object>(ReaderManager.getDownloadingEditions());
        ArrayList<EditionStub> saved = new ArrayList<>(SavedReaderContentIO.loadSavedEditions(this).values());
        // The copy of the saved map's values is reversed in place before filtering, so the map's
        // own order decides what ends up first. For values A, B, C with B not yet downloaded, the
        // list gains C then A after the running downloads.
        Collections.reverse(saved);
        for (EditionStub stub : saved) {
            if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
                content.add(stub);
            }
        }
        return content;
    }

    protected void showEmpty() {
        findViewById(R.id.editions_savedEmpty).setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        mAdapter.blankAdapter();
        super.onDestroy();
    }
}
