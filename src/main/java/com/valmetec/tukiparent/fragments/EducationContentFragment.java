/*
 * Shows educational content as three horizontal carousels (recent, for you, general) and a search
 * that swaps those carousels for a two-column grid of results. populateData gives each carousel an
 * adapter over a shared list, then fires one typed request per section through
 * EducationContentManager. Each successful response stores that section's next-page URL in a
 * field, and endless scroll listeners later read those fields to fetch and append further pages. A
 * search starts from the search icon or the keyboard's Done action, and the cross icon brings the
 * carousels back. Tapping an item hides this fragment under a details fragment, and
 * onHiddenChanged then swaps the activity's menu icon and back arrow and locks or unlocks the
 * drawer.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.valmetec.tukiparent.services.managers.EducationContentManager;
import com.valmetec.tukiparent.services.models.EducationContentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own click listener for the back arrow, search icon and cross icon, and as the
 * editor-action listener of the search field. onFocusChange is implemented but is never registered
 * by setListeners.
 */
public class EducationContentFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    /**
     * recyclerView holds the search results grid; the other three are the horizontal carousels.
     */
    private RecyclerView recyclerView, recentRv, forYouRv, generalRv;
    /**
     * Backs the search adapter only until the first successful search, because getSortingContent
     * then builds a new adapter over the response's own list.
     */
    private List<EducationContentModel.Datum> educationContentModelList = new ArrayList<>();
    /**
     * Each section list is shared by reference with its adapter, so appending to the list and
     * appending through the adapter change the same data.
     */
    private List<EducationContentModel.Datum> generalList = new ArrayList<>();
    private List<EducationContentModel.Datum> recentList = new ArrayList<>();
    private List<EducationContentModel.Datum> forYouList = new ArrayList<>();
    private SearchAdapter searchAdapter;
    private EducationContentAdapter generalAdapter, recentAdapter, forYouAdapter;
    private ProgressBar progressBar;
    private Context context;
    /**
     * menuImg and backArrow belong to the host activity's layout, not to this fragment's view.
     */
    private ImageView menuImg, backArrow, imageView, crossImgView;
    private DrawerLayout drawerLayout;
    private EditText searchEdt;
    private TextView searchResultTv, resultForTv, recentTv, forYouTv, generalTv;
    /**
     * crossView is always shown and hidden together with crossImgView.
     */
    private View crossView;

    /**
     * Must run before setListeners and populateData, because both dereference the fields assigned
     * here. The three activity lookups throw NullPointerException through requireNonNull if the
     * fragment is not attached.
     */
    @Override
    public void initUi(View view) {
        context = view.getContext();
        resultForTv = view.findViewById(R.id.resultForTv);
        recentTv = view.findViewById(R.id.recentTv);
        forYouTv = view.findViewById(R.id.forYouTv);
        generalTv = view.findViewById(R.id.generalTv);
        recyclerView = view.findViewById(R.id.educationRv);
        recentRv = view.findViewById(R.id.recentRv);
        forYouRv = view.findViewById(R.id.forYouRv);
        generalRv = view.findViewById(R.id.generalRV);
        progressBar = view.findViewById(R.id.progressBar);
        menuImg = Objects.requireNonNull(getActivity()).findViewById(R.id.imgMenu);
        backArrow = Objects.requireNonNull(getActivity()).findViewById(R.id.backArrowImg);
        drawerLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.drawer_layout);
        searchEdt = view.findViewById(R.id.searchEdt);
        searchResultTv = view.findViewById(R.id.searchResultTxt);
        imageView = view.findViewById(R.id.imageView);
        crossImgView = view.findViewById(R.id.imageViewCross);
        crossView = view.findViewById(R.id.crossView);
        searchEdt.clearFocus();
    }

    /**
     * The Done key on the search field and the search icon both lead to clickSearch, so the two
     * paths behave the same.
     */
    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        imageView.setOnClickListener(this);
        searchEdt.setOnEditorActionListener(this);
        crossImgView.setOnClickListener(this);
    }

    /**
     * Resets the screen to its browsing state: it builds fresh adapters and hides every section
     * until its own request returns a non-empty page. A section whose request fails or comes back
     * empty therefore stays hidden. The results grid gets no layout manager here;
     * getSortingContent attaches one.
     */
    @Override
    public void populateData(boolean init) {
        // The token has the form "Bearer " plus the stored key. The scroll listeners capture it,
        // so later pages reuse this exact value.
        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        // A LayoutManager can serve only one RecyclerView at a time, so each carousel gets its
        // own.
        LinearLayoutManager generalLm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager forYouLm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager recentLm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        searchAdapter = new SearchAdapter(context, educationContentModelList);
        generalAdapter = new EducationContentAdapter(context, generalList);
        recentAdapter = new EducationContentAdapter(context, recentList);
        forYouAdapter = new EducationContentAdapter(context, forYouList);
        recyclerView.setAdapter(searchAdapter);
        hide(recyclerView, resultForTv);
        searchResultTv.setVisibility(View.GONE);
        recentRv.setLayoutManager(recentLm);
        forYouRv.setLayoutManager(forYouLm);
        generalRv.setLayoutManager(generalLm);
        recentRv.setAdapter(recentAdapter);
        forYouRv.setAdapter(forYouAdapter);
        generalRv.setAdapter(generalAdapter);
        // Sections are hidden first and revealed only in their success callbacks, so a slow or
        // empty section never shows an empty heading.
        hide(recentRv, recentTv);
        hide(forYouRv, forYouTv);
        hide(generalRv, generalTv);
        crossImgView.setVisibility(View.GONE);
        crossView.setVisibility(View.GONE);
        // The three requests run independently and may finish in any order. Each callback branch
        // touches only its own list, adapter and URL, so their order does not matter.
        getEducationContentWithType(token, "recent", "");
        getEducationContentWithType(token, "for_you", "");
        getEducationContentWithType(token, "general", "");
        // The argument order here must match the parameter order of scrollListeners (recent,
        // general, forYou), or a carousel would page with another section's layout manager.
        scrollListeners(token, recentLm, generalLm, forYouLm);
    }

    /**
     * Each listener reads its section's URL field when a load is triggered, not when the listener
     * is created, so it always uses the value stored by the latest response. A null or empty URL
     * means no page is known and nothing is requested.
     */
    private void scrollListeners(String token, LinearLayoutManager recentLm, LinearLayoutManager generalLm, LinearLayoutManager forYouLm) {
        EndlessRecyclerViewScrollListener generalSl = new EndlessRecyclerViewScrollListener(generalLm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (generalUrl != null && !generalUrl.isEmpty()) {
                    getLoadMoreData(token, generalUrl, "general");
                }
            }
        };

        EndlessRecyclerViewScrollListener forYouSl = new EndlessRecyclerViewScrollListener(forYouLm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (forYouUrl != null && !forYouUrl.isEmpty()) {
                    getLoadMoreData(token, forYouUrl, "for_you");
                }
            }
        };

        EndlessRecyclerViewScrollListener recentSl = new EndlessRecyclerViewScrollListener(recentLm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (recentUrl != null && !recentUrl.isEmpty()) {
                    getLoadMoreData(token, recentUrl, "recent");
                }
            }
        };
        generalRv.addOnScrollListener(generalSl);
        forYouRv.addOnScrollListener(forYouSl);
        recentRv.addOnScrollListener(recentSl);
    }

    /**
     * Next-page URLs, one per list. They start empty, so the scroll listeners do nothing until a
     * first page has stored a URL. A null next-page URL from the server also stops further
     * loading.
     */
    private String searchUrl = "", generalUrl = "", forYouUrl = "", recentUrl = "";

    /**
     * Fetches a later page of search results by sending the stored URL with empty search text,
     * then appends it to the current searchAdapter. The progress bar is hidden on both success and
     * failure.
     */
    private void getLoadMoreSearch(String token, String url) {
        EducationContentManager.Instance().getEducationContent(token, "", url, new RestCallback.CommonInfoDelegate<EducationContentModel>() {
            @Override
            public void CallDidSuccess(EducationContentModel responseModel) {
                progressBar.setVisibility(View.GONE);
                if (responseModel.getFLAG()) {
                    if (responseModel.getVIEW().getData() != null) {
                        visible(recyclerView, resultForTv);
                        // searchUrl advances before the items are added, so the next scroll
                        // trigger asks for the following page rather than this one.
                        searchUrl = responseModel.getVIEW().getNextPageUrl();
                        searchAdapter.addAll(responseModel.getVIEW().getData());
                        // Appending results keeps the carousels hidden even if the cross icon
                        // state changed the layout in between.
                        hide(recentRv, recentTv);
                        hide(forYouRv, forYouTv);
                        hide(generalRv, generalTv);
                    }
                } else {
                    // A response with FLAG false hides the whole grid, including results already
                    // shown, and shows the server's message instead.
                    hide(recyclerView, resultForTv);
                    searchResultTv.setVisibility(View.GONE);
                    showToast(context, "", responseModel.getMESSAGE());
                }
            }

            @Override
            public void CallFailedWithError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", errorMessage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one of the three independent checks runs for a given
        // click.
        int id = v.getId();
        if (id == R.id.backArrowImg) {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
        if (id == R.id.imageView) {
            clickSearch();
        }
        // Clears the query and puts the three carousels and their headings back. The search
        // adapter and searchUrl are left as they are; they are replaced on the next successful
        // search.
        if (id == R.id.imageViewCross) {
            hide(recyclerView, resultForTv);
            searchEdt.setText("");
            visible(recentRv, recentTv);
            visible(generalRv, generalTv);
            visible(forYouRv, forYouTv);
            searchResultTv.setVisibility(View.GONE);
            crossImgView.setVisibility(View.GONE);
            crossView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a list and its heading in the same visibility state so a heading never shows without
     * its list.
     */
    private void visible(RecyclerView rv, TextView tv) {
        rv.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE so the hidden section gives up its space in the layout.
     */
    private void hide(RecyclerView rv, TextView tv) {
        rv.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
    }

    /**
     * Only an empty string is rejected; whitespace such as " " counts as a query and is sent. The
     * token is read fresh on every search.
     */
    private void clickSearch() {
        if (!searchEdt.getText().toString().isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            Extra.hideKeyboard(getActivity());
            String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
            getSortingContent(token, searchEdt.getText().toString());
        } else {
            showToast(context, "", "Enter search query");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }


    /**
     * Attached after every successful search, using the grid manager created for that search. It
     * reads searchUrl at scroll time, so the URL stored by the latest response drives paging.
     */
    private void searchScrollListener(GridLayoutManager layoutManager) {
        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (searchUrl != null && !searchUrl.isEmpty()) {
                    getLoadMoreSearch(token, searchUrl);
                }
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * Requests the first page of a search by passing the query and an empty URL. Each success
     * builds a new SearchAdapter over the response's list, so earlier results are dropped and
     * later pages are appended to this new list.
     */
    private void getSortingContent(String token, String search) {
        EducationContentManager.Instance().getEducationContent(token, search, "", new RestCallback.CommonInfoDelegate<EducationContentModel>() {
            @Override
            public void CallDidSuccess(EducationContentModel responseModel) {
                progressBar.setVisibility(View.GONE);
                if (responseModel.getFLAG()) {
                    if (responseModel.getVIEW().getData() != null) {
                        // Stored before the scroll listener is attached, so the first scroll
                        // trigger already has the second-page URL.
                        searchUrl = responseModel.getVIEW().getNextPageUrl();
                        visible(recyclerView, resultForTv);
                        searchResultTv.setVisibility(View.VISIBLE);
                        searchResultTv.setText(search);
                        crossImgView.setVisibility(View.VISIBLE);
                        crossView.setVisibility(View.VISIBLE);
                        // Two columns per row; for example, 10 results fill 5 rows.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        searchAdapter = new SearchAdapter(context, responseModel.getVIEW().getData());
                        recyclerView.setAdapter(searchAdapter);
                        searchScrollListener(gridLayoutManager);
                        hide(recentRv, recentTv);
                        hide(forYouRv, forYouTv);
                        hide(generalRv, generalTv);
                    }
                } else {
                    hide(recyclerView, resultForTv);
                    searchResultTv.setVisibility(View.GONE);
                    showToast(context, "", responseModel.getMESSAGE());
                }
            }

            @Override
            public void CallFailedWithError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", errorMessage);
            }
        });
    }

    /**
     * Fetches a later page for one carousel by passing an empty type and the stored next-page URL.
     * The type argument only chooses which section receives the data. Items go through the section
     * adapter's addAll, which notifies just the inserted range.
     */
    public void getLoadMoreData(String token, String url, final String type) {
        EducationContentManager.Instance().getEducationContentWithType(token, "", url, new RestCallback.CommonInfoDelegate<EducationContentModel>() {
            @Override
            public void CallDidSuccess(EducationContentModel responseModel) {
                // Nothing changes unless FLAG is true and VIEW is present, so the section keeps
                // its current items and URL.
                if (responseModel.getFLAG() && responseModel.getVIEW() != null) {
                    switch (type) {
                        case "recent":
                            if (responseModel.getVIEW().getData() != null) {
                                if (!responseModel.getVIEW().getData().isEmpty()) {
                                    // The URL advances only on a non-empty page. An empty or null
                                    // page hides the whole section, including items already shown,
                                    // and leaves the old URL in place.
                                    recentUrl = responseModel.getVIEW().getNextPageUrl();
                                    recentAdapter.addAll(responseModel.getVIEW().getData());
                                    visible(recentRv, recentTv);
                                } else {
                                    hide(recentRv, recentTv);
                                }
                            } else {
                                hide(recentRv, recentTv);
                            }
                            break;
                        case "for_you":
                            if (responseModel.getVIEW().getData() != null) {
                                if (!responseModel.getVIEW().getData().isEmpty()) {
                                    forYouUrl = responseModel.getVIEW().getNextPageUrl();
                                    forYouAdapter.addAll(responseModel.getVIEW().getData());
                                    visible(forYouRv, forYouTv);
                                } else {
                                    hide(forYouRv, forYouTv);
                                }
                            } else {
                                hide(forYouRv, forYouTv);
                            }
                            break;
                        case "general":
                            if (responseModel.getVIEW().getData() != null) {
                                if (!responseModel.getVIEW().getData().isEmpty()) {
                                    generalUrl = responseModel.getVIEW().getNextPageUrl();
                                    generalAdapter.addAll(responseModel.getVIEW().getData());
                                    visible(generalRv, generalTv);
                                } else {
                                    hide(generalRv, generalTv);
                                }
                            } else {
                                hide(generalRv, generalTv);
                            }
                            break;
                        default:
                            // Reached only for a type string other than the three section names
                            // used by scrollListeners.
                            Log.d("No type Found", "");
                            break;
                    }
                }
            }

            @Override
            public void CallFailedWithError(String errorMessage) {
                // Unlike the first-page request, this toast does not say which section failed.
                showToast(context, "", errorMessage);
            }
        });
    }

    /**
     * Fetches the first page of one section by type with an empty URL. It appends the data to the
     * section's list and then wraps that same list in a new adapter. The adapter field is
     * reassigned, so later getLoadMoreData calls append through the adapter actually attached to
     * the list. Paging keeps working because the scroll listener is bound to the layout manager,
     * not to the adapter.
     */
    public void getEducationContentWithType(String token, final String type, String url) {
        EducationContentManager.Instance().getEducationContentWithType(token, type, url, new RestCallback.CommonInfoDelegate<EducationContentModel>() {
            @Override
            public void CallDidSuccess(EducationContentModel responseModel) {
                if (responseModel.getFLAG() && responseModel.getVIEW() != null) {
                    switch (type) {
                        case "recent":
                            if (responseModel.getVIEW().getData() != null) {
                                if (!responseModel.getVIEW().getData().isEmpty()) {
                                    recentUrl = responseModel.getVIEW().getNextPageUrl();
                                    recentList.addAll(responseModel.getVIEW().getData());
                                    // Setting a new adapter makes the RecyclerView rebind every
                                    // row from the updated list.
                                    recentAdapter = new EducationContentAdapter(context, recentList);
                                    recentRv.setAdapter(recentAdapter);
                                    visible(recentRv, recentTv);
                                } else {
                                    hide(recentRv, recentTv);
                                }
                            } else {
                                hide(recentRv, recentTv);
                            }
                            break;
                        case "for_you":
                            if (responseModel.getVIEW().getData() != null) {
                                if (!responseModel.getVIEW().getData().isEmpty()) {
                                    forYouUrl = responseModel.getVIEW().getNextPageUrl();
                                    forYouList.addAll(responseModel.getVIEW().getData());
                                    forYouAdapter = new EducationContentAdapter(context, forYouList);
                                    forYouRv.setAdapter(forYouAdapter);
                                    visible(forYouRv, forYouTv);
                                } else {
                                    hide(forYouRv, forYouTv);
                                }
                            } else {
                                hide(forYouRv, forYouTv);
                            }
                            break;
                        case "general":
                            if (responseModel.getVIEW().getData() != null) {
                                if (!responseModel.getVIEW().getData().isEmpty()) {
                                    generalUrl = responseModel.getVIEW().getNextPageUrl();
                                    generalList.addAll(responseModel.getVIEW().getData());
                                    generalAdapter = new EducationContentAdapter(context, generalList);
                                    generalRv.setAdapter(generalAdapter);
                                    visible(generalRv, generalTv);
                                } else {
                                    hide(generalRv, generalTv);
                                }
                            } else {
                                hide(generalRv, generalTv);
                            }
                            break;
                        default:
                            Log.d("No type Found", "");
                            break;
                    }
                }
            }

            @Override
            public void CallFailedWithError(String errorMessage) {
                // The section name is prefixed so the user can tell which request failed, for
                // example "recent: " followed by the error text.
                showToast(context, "", type + ": " + errorMessage);
            }
        });
    }

    /**
     * Only IME_ACTION_DONE is handled. Returning true consumes it, while any other action returns
     * false and keeps the system's default handling.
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
     * Hides this fragment instead of removing it and adds the new one into containerMain on the
     * back stack. Popping the stack shows this fragment again with its loaded lists intact. Hiding
     * it also triggers onHiddenChanged, which switches the toolbar icons.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.containerMain, fragment).addToBackStack(manager.getClass().getName());
        transaction.commit();
    }

    /**
     * When hidden, a fragment is on top of this one, so the back arrow replaces the menu icon and
     * the drawer is locked closed. When shown again, the menu and drawer are restored.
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

    @Override
    public void onDestroyView() {
        // Hides the activity's back arrow so it does not stay visible after this view is gone.
        backArrow.setVisibility(View.GONE);
        super.onDestroyView();
    }

    /**
     * Binds search results with the item_education_content layout. It keeps the list passed in by
     * reference, so addAll changes the caller's list as well.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {


        private final int VIEW_PROG = 0;
        private final int VIEW_ITEM = 1;
        private Context context;

        private List<EducationContentModel.Datum> educationalContentModelList;


        public SearchAdapter(Context context, List<EducationContentModel.Datum> educationalContentModelList) {
            this.context = context;
            this.educationalContentModelList = educationalContentModelList;
        }

        @Override
        public int getItemCount() {
            return educationalContentModelList.size();
        }

        @NonNull
        @Override
        public SearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SearchAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_education_content, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SearchAdapter.ViewHolder holder, int position) {
            final EducationContentModel.Datum educationalContentModel = educationalContentModelList.get(position);
            // Each image request carries an Authorization header with the same bearer token, read
            // from shared preferences on every bind.
            GlideUrl url = new GlideUrl(educationalContentModel.getImageTh(), new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY")).build());
            Glide.with(context).load(url).into(holder.imageView);
            // The listener is set on every bind, so a recycled row always opens the item currently
            // bound to it.
            holder.itemView.setOnClickListener(v -> {
                EducationContentDetailsFragment fragment = EducationContentDetailsFragment.newInstance(educationalContentModel);
                replaceFragment(fragment);
            });
            holder.title.setText(educationalContentModel.getTitle());
            holder.date.setText(Dates.getYYYY_MMM_DD(educationalContentModel.getDate()));
            holder.name.setText(educationalContentModel.getAuthor());
            holder.tags.setText(educationalContentModel.getTags());
        }

        /**
         * startPosition is taken before the append so the notified range is correct; for example,
         * 10 existing items plus 5 new ones notify the range (10, 5). The parameter shadows the
         * field, which is why the field is reached through this.
         */
        public void addAll(List<EducationContentModel.Datum> educationalContentModelList) {
            int startPosition = this.educationalContentModelList.size();
            this.educationalContentModelList.addAll(educationalContentModelList);
            notifyItemRangeInserted(startPosition, educationalContentModelList.size());
        }

        public void clear() {
            int size = educationContentModelList.size();
            educationalContentModelList.clear();
            notifyItemRangeRemoved(0, size);
        }

        /**
         * pos must be between 0 and the current size, or List.addAll throws
         * IndexOutOfBoundsException. For example, pos 0 with 3 items prepends them and notifies
         * the range (0, 3).
         */
        public void addData(int pos, List<EducationContentModel.Datum> dataList) {
            educationalContentModelList.addAll(pos, dataList);
            notifyItemRangeInserted(pos, dataList.size());
        }


        /**
         * Looks up the row's child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView title, date, name, tags;

            /**
             * Instantiates a new View holder.
             *
             * @param itemView the item view
             */
            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                title = itemView.findViewById(R.id.txtTitle);
                date = itemView.findViewById(R.id.txtDate);
                name = itemView.findViewById(R.id.txtName);
                tags = itemView.findViewById(R.id.txtTags);
            }
        }
    }

    /**
     * Binds carousel items the same way SearchAdapter binds search results, but inflates
     * item_education_content_new. Each instance holds one section list by reference.
     */
    private class EducationContentAdapter extends RecyclerView.Adapter<EducationContentAdapter.ViewHolder> {


        private final int VIEW_PROG = 0;
        private final int VIEW_ITEM = 1;
        private Context context;

        private List<EducationContentModel.Datum> educationalContentModelList;


        public EducationContentAdapter(Context context, List<EducationContentModel.Datum> educationalContentModelList) {
            this.context = context;
            this.educationalContentModelList = educationalContentModelList;
        }

        @Override
        public int getItemCount() {
            return educationalContentModelList.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_education_content_new, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final EducationContentModel.Datum educationalContentModel = educationalContentModelList.get(position);
            // Every bind reads the key again, so a changed key applies to the next image loaded.
            GlideUrl url = new GlideUrl(educationalContentModel.getImageTh(), new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY")).build());
            Glide.with(context).load(url).into(holder.imageView);
            // Opens the details fragment for the bound item and hides this fragment beneath it
            // through replaceFragment.
            holder.itemView.setOnClickListener(v -> {
                EducationContentDetailsFragment fragment = EducationContentDetailsFragment.newInstance(educationalContentModel);
                replaceFragment(fragment);
            });
            holder.title.setText(educationalContentModel.getTitle());
            holder.date.setText(Dates.getYYYY_MMM_DD(educationalContentModel.getDate()));
            holder.name.setText(educationalContentModel.getAuthor());
            holder.tags.setText(educationalContentModel.getTags());
        }

        /**
         * As in SearchAdapter, the notified range starts at the old size and spans the number of
         * items added.
         */
        public void addAll(List<EducationContentModel.Datum> educationalContentModelList) {
            int startPosition = this.educationalContentModelList.size();
            this.educationalContentModelList.addAll(educationalContentModelList);
            notifyItemRangeInserted(startPosition, educationalContentModelList.size());
        }

        public void clear() {
            int size = educationContentModelList.size();
            educationalContentModelList.clear();
            notifyItemRangeRemoved(0, size);
        }

        /**
         * The same bounds rule applies: pos must lie between 0 and the list size.
         */
        public void addData(int pos, List<EducationContentModel.Datum> dataList) {
            educationalContentModelList.addAll(pos, dataList);
            notifyItemRangeInserted(pos, dataList.size());
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView title, date, name, tags;

            /**
             * Instantiates a new View holder.
             *
             * @param itemView the item view
             */
            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                title = itemView.findViewById(R.id.txtTitle);
                date = itemView.findViewById(R.id.txtDate);
                name = itemView.findViewById(R.id.txtName);
                tags = itemView.findViewById(R.id.txtTags);
            }
        }
    }

    /**
     * Returns the layout resource this fragment reports to BaseFragment.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_education_content_new;
    }
}
