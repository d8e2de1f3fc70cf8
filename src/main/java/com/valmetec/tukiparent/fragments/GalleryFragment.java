/*
 * Lists gallery albums page by page and offers a title search. populateData first attaches an
 * empty adapter, then requests the first page. On success the items go into galleryModelList, a
 * new adapter and an endless-scroll listener are attached, and the next-page URL kept in
 * loadMoreUrl drives further loads that append to the same list. A search runs its own request and
 * shows the results in a second RecyclerView in place of the main list until the cross icon brings
 * the main list back. Tapping an album hides this fragment and adds a details fragment over it,
 * and onHiddenChanged switches the activity's menu icon, back arrow and drawer lock to match.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Dates;
import com.valmetec.tukiparent.common.Utils.EndlessRecyclerViewScrollListener;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.managers.GalleryManager;
import com.valmetec.tukiparent.services.models.GalleryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GalleryFragment extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener, SearchView.OnQueryTextListener, TextView.OnEditorActionListener {

    private RecyclerView recyclerView, searchRv;
    private Context context;
    private GalleryAdapter galleryAdapter, sortingAdapter;
    /**
     * Backing list of the main adapter. Pages are appended to it, and galleryAdapter holds it by
     * reference, so both see the same items.
     */
    private List<GalleryModel.Datum> galleryModelList = new ArrayList<>();
    /**
     * Nothing in this class adds to it; it only gives the main list an adapter before the first
     * page arrives.
     */
    private List<GalleryModel.Datum> sortingList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar;
    /**
     * Next-page URL from the last successful page response; null or empty stops further page
     * loads.
     */
    private String loadMoreUrl = "";
    private ImageView menuImg, imageView, backArrow, crossImgView;
    private DrawerLayout drawerLayout;
    private EditText searchEdt;
    private View crossView;


    public GalleryFragment() {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_gallery;
    }

    @Override
    public void initUi(View view) {
        context = view.getContext();
        recyclerView = view.findViewById(R.id.galleryRv);
        searchRv = view.findViewById(R.id.searchRv);
        progressBar = view.findViewById(R.id.progressBar);
        // These three views belong to the hosting activity, not this layout, so they are looked up
        // there; requireNonNull throws if the fragment is not attached.
        menuImg = Objects.requireNonNull(getActivity()).findViewById(R.id.imgMenu);
        backArrow = Objects.requireNonNull(getActivity()).findViewById(R.id.backArrowImg);
        drawerLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.drawer_layout);
        searchEdt = view.findViewById(R.id.searchEdt);
        imageView = view.findViewById(R.id.imageView);
        crossImgView = view.findViewById(R.id.imageViewCross);
        crossView = view.findViewById(R.id.crossView);
        searchEdt.clearFocus();

    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        imageView.setOnClickListener(this);
        searchEdt.setOnEditorActionListener(this);
        crossImgView.setOnClickListener(this);
    }

    @Override
    public void populateData(boolean init) {
        String authKey = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        // Attaches an empty adapter straight away so the RecyclerView has one until the first
        // response replaces it.
        sortingAdapter = new GalleryAdapter(sortingList, context);
        recyclerView.setAdapter(sortingAdapter);

        crossView.setVisibility(View.GONE);
        crossImgView.setVisibility(View.GONE);
        getGalleryData(authKey, "");
    }

    private void getGalleryData(String authorization, String nextUrl) {
        GalleryManager.Instance().getGallery(authorization, nextUrl, "", new RestCallback.CommonInfoDelegate<GalleryModel>() {
            @Override
            public void CallDidSuccess(GalleryModel response) {

                // For this first load the progress bar is hidden only on a FLAG true response or
                // on failure.
                if (response.getFLAG()) {
                    progressBar.setVisibility(View.GONE);
                    if (response.getVIEW() != null) {

                        if (response.getVIEW().getData() != null) {

                            // Stored before the listener is attached, so the first onLoadMore
                            // already sees the URL of the second page.
                            loadMoreUrl = response.getVIEW().getNextPageUrl();
                            galleryModelList.addAll(response.getVIEW().getData());

                            linearLayoutManager = new LinearLayoutManager(context);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            // galleryAdapter wraps galleryModelList itself, not a copy, so later
                            // addAll calls grow that same list.
                            galleryAdapter = new GalleryAdapter(galleryModelList, context);
                            recyclerView.setAdapter(galleryAdapter);

                            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                                @Override
                                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                                    // Stops page loads once the server gives no further URL,
                                    // either null or empty.
                                    if (loadMoreUrl != null && !loadMoreUrl.isEmpty()) {
                                        Log.d("LoadMoreUrl:: ", loadMoreUrl);
                                        loadNextPageData(loadMoreUrl);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }

    /**
     * Appends one page, passing the URL as the third getGallery argument. On success the stored
     * next URL advances and the items are added through galleryAdapter.addAll, which announces
     * only the inserted range. A failure is only logged, and loadMoreUrl keeps its old value.
     */
    private void loadNextPageData(String nextUrl){
        String authKey = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        GalleryManager.Instance().getGallery(authKey, "", nextUrl, new RestCallback.CommonInfoDelegate<GalleryModel>() {
            @Override
            public void CallDidSuccess(GalleryModel response) {

                if (response.getFLAG()) {
                    if (response.getVIEW() != null) {

                        if (response.getVIEW().getData() != null) {

                            // Hides the search result list whenever a new page arrives.
                            searchRv.setVisibility(View.GONE);
                            loadMoreUrl = response.getVIEW().getNextPageUrl();
                            galleryAdapter.addAll(response.getVIEW().getData());
                        }
                    }
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                Log.d("Error:: ", error);
            }
        });
    }

    /**
     * Runs a title search, passing the text as the second getGallery argument. Results get their
     * own adapter on searchRv, and the main list is only hidden, not changed, so its loaded pages
     * stay for when the search is cleared. A FLAG false response shows the server's message.
     */
    private void getSortingGallery(String authorization, String searchText) {
        GalleryManager.Instance().getGallery(authorization, searchText, "", new RestCallback.CommonInfoDelegate<GalleryModel>() {
            @Override
            public void CallDidSuccess(GalleryModel response) {

                if (response.getFLAG()) {

                    if (response.getVIEW() != null) {

                        if (response.getVIEW().getData() != null) {
                            crossView.setVisibility(View.VISIBLE);
                            crossImgView.setVisibility(View.VISIBLE);

                            recyclerView.setVisibility(View.GONE);
                            searchRv.setVisibility(View.VISIBLE);

                            searchRv.setLayoutManager(new LinearLayoutManager(context));
                            searchRv.setAdapter(new GalleryAdapter(response.getVIEW().getData(), context));
                        }
                    }

                } else {
                    showToast(context, "", response.getMESSAGE());
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }


    /**
     * The SearchView callbacks return false and leave default handling; search here is driven by
     * searchEdt and the search icon.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Each id is checked in turn; a view has a single id, so at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.backArrowImg) {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }

        if (id == R.id.imageView) {
            clickSearch();
        }

        // Clearing the search only swaps the visibility back and empties the text; the main list
        // was kept, so nothing is reloaded.
        if (id == R.id.imageViewCross) {
            String authoKey = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
            searchRv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            crossImgView.setVisibility(View.GONE);
            crossView.setVisibility(View.GONE);
            searchEdt.setText("");
        }
    }

    private void clickSearch() {
        Extra.hideKeyboard(getActivity());
        String authoKey = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        // Concatenating with the empty string yields a plain String; empty text is still sent as a
        // search.
        getSortingGallery(authoKey, "" + searchEdt.getText().toString());
    }


    /**
     * Case-insensitive prefix match on titles: the query "Sp" keeps "Sports day" and "spring" but
     * drops "Art of Spain". It returns a new list and leaves the input unchanged, and a null title
     * would throw.
     */
    private List<GalleryModel.Datum> filter(List<GalleryModel.Datum> datumList, String query) {
        query = query.toLowerCase();

        final List<GalleryModel.Datum> filteredModelList = new ArrayList<>();
        for (GalleryModel.Datum model : datumList) {
            final String text = model.getTitle().toLowerCase();
            if (text.startsWith(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    /**
     * Done on the keyboard runs the same search as the search icon; returning true consumes that
     * action, while other actions return false and go to default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clickSearch();
            return true;
        }
        return false;
    }


    /**
     * Used for the main list and for search results, each instance with its own list.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

        List<GalleryModel.Datum> list;
        Context context;

        public GalleryAdapter(List<GalleryModel.Datum> modelList, Context context) {
            this.list = modelList;
            this.context = context;
        }


        @NonNull
        @Override
        public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GalleryViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {

            GalleryModel.Datum datum = list.get(position);

            // Thumbnail loads send the same bearer header as the API calls.
            GlideUrl glideUrl = new GlideUrl(datum.getImageTh(), new LazyHeaders.Builder().
                    addHeader("Authorization", "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY")).build());
            Glide.with(context).load(glideUrl).into(holder.imageView);

            holder.txtLabel.setText(datum.getTitle());
            holder.txtBody.setText(datum.getDescription());
            holder.txtDate.setText(Dates.getYYYY_MMM_DD(datum.getDate()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tapped Datum goes into the details fragment's arguments.
                    Fragment fragment = GalleryDetailsFragment.newInstant(datum);
                    replaceFragment(fragment);
                }
            });
        }

        /**
         * Points the adapter at a fresh copy, leaving the list it was built with untouched.
         */
        public void setFilter(List<GalleryModel.Datum> filteredList) {
            list = new ArrayList<>();
            list.addAll(filteredList);
            notifyDataSetChanged();
        }


        /**
         * Unlike setFilter, this clears and refills the current list in place, so a list shared
         * with it, such as galleryModelList in the main adapter, changes too.
         */
        public void updateData(List<GalleryModel.Datum> viewModels) {
            list.clear();
            list.addAll(viewModels);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class GalleryViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView txtLabel, txtBody, txtDate;

            public GalleryViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                txtLabel = itemView.findViewById(R.id.txtTitle);
                txtBody = itemView.findViewById(R.id.txtBody);
                txtDate = itemView.findViewById(R.id.date);
            }
        }


        /**
         * Appends and announces only the new range: with 10 items and a page of 5, positions 10 to
         * 14 are reported as inserted.
         */
        public void addAll(List<GalleryModel.Datum> newList) {
            int originalSize = list.size();
            list.addAll(newList);
            notifyItemRangeInserted(originalSize, newList.size());
        }
    }

    /**
     * Hides this fragment instead of replacing it, so its list and scroll position survive; the
     * back-stack entry lets Back undo both the hide and the add.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.containerMain, fragment).addToBackStack(fragmentManager.getClass().getName());
        transaction.commit();
    }

    /**
     * Called when the hide is applied and again when Back undoes it. While the details screen is
     * on top, the back arrow replaces the menu icon and the drawer is locked closed; on return
     * both are restored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            menuImg.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            backArrow.setVisibility(View.GONE);
            menuImg.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The back arrow lives in the activity, outside this layout, so it is hidden here before the
     * view goes away.
     */
    @Override
    public void onDestroyView() {
        backArrow.setVisibility(View.GONE);
        super.onDestroyView();
    }
}
