/*
 * Shows one education content item passed in as a serialized argument: it fetches the item's
 * details with the user's bearer key, then fills in the title, date, author, tags, description,
 * thumbnail and a list of attachments, hiding cards that have nothing to show. The main layout
 * stays hidden until a successful response with data arrives. Tapping an attachment acts on its
 * type: YouTube links open in the YouTube app or a browser, videos and images open in a viewer
 * activity, and documents go through a storage permission check. An allowed document is downloaded
 * through the REST client and written to the external Download folder on a background task. A
 * download-complete broadcast receiver is registered on the host activity when the UI is built and
 * unregistered in onDestroy.
 */
package com.valmetec.tukiparent.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.activities.ShowImageActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Network.Rest.RestClient;
import com.valmetec.tukiparent.common.Utils.Dates;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.managers.GalleryManager;
import com.valmetec.tukiparent.services.models.EducationContentModel;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EducationContentDetailsFragment extends BaseFragment {
    private Context context;
    private CardView filesCv, descriptionCv;
    private RecyclerView fileRecyclerView;

    private DownloadManager downloadManager;
    private long downloadId;
    private TextView title, name, description, tags, date;
    private ImageView imageView;
    private LinearLayout linearLayout;
    private ProgressBar progressBar;

    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult, so results for any other request are ignored.
     */
    private static final int STORAGE_PERMISSION_CODE = 151;
    /**
     * The item read back from the arguments in populateData; its author and tags are displayed as
     * they are, not taken from the details response.
     */
    private EducationContentModel.Datum model;
    /**
     * Bundle key shared by newInstance, which writes it, and populateData, which reads it; both
     * sides must use the same key or the item comes back null.
     */
    private static final String CONTENT_KEY = "CONTENT";


    @NonNull
    public static EducationContentDetailsFragment newInstance(EducationContentModel.Datum model) {
        EducationContentDetailsFragment fragment = new EducationContentDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CONTENT_KEY, model);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_education_content_details;
    }

    @Override
    public void initUi(View view) {
        // Kept in a field because the network callbacks, toasts, Glide loads and permission checks
        // later in this class all need a context.
        context = view.getContext();

        title = view.findViewById(R.id.txtTitle);
        date = view.findViewById(R.id.txtDate);
        name = view.findViewById(R.id.txtName);
        tags = view.findViewById(R.id.txtTags);
        description = view.findViewById(R.id.txtDescription);
        fileRecyclerView = view.findViewById(R.id.fileRv);

        imageView = view.findViewById(R.id.imageView);
        descriptionCv = view.findViewById(R.id.descriptionCv);
        filesCv = view.findViewById(R.id.filesCv);
        linearLayout = view.findViewById(R.id.mainLL);

        progressBar = view.findViewById(R.id.progressBar);

        // The receiver is registered on the host activity, so it must also be unregistered on that
        // activity; onDestroy does this, and the two calls have to stay paired.
        requireActivity().registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Education Content - View");
        // Content stays hidden until CallDidSuccess finds data; if the request fails or returns no
        // data, the layout remains hidden and only the toast or nothing is shown.
        linearLayout.setVisibility(View.GONE);
        Extra.hideKeyboard(getActivity());


        // Details are fetched only when an argument item with a non-null URL exists; otherwise no
        // request is made and the screen stays empty.
        if (getArguments() != null) {
            model = (EducationContentModel.Datum) getArguments().getSerializable(CONTENT_KEY);

            if (model != null) {
                if (model.getUrl() != null) {
                    getContentDetails("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"), model.getUrl());
                }
            }
        }
    }

    @Override
    public void setListeners() {

    }

    /**
     * Requests the details for the given URL through the gallery manager and fills the views in
     * the callback. The callback parameter is also named model, so it shadows the field, and the
     * field must be reached as EducationContentDetailsFragment.this.model.
     */
    public void getContentDetails(String authkey, String url) {
        GalleryManager.Instance().getGalleryDetails(authkey, url, new RestCallback.CommonInfoDelegate<GalleryDetailsModel>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void CallDidSuccess(GalleryDetailsModel model) {
                // The progress bar is hidden on both the success and the failure path, whatever
                // the response holds.
                progressBar.setVisibility(View.GONE);

                // Both the success flag and a non-null data object are required; a flagged
                // response without data leaves the layout hidden.
                if (model.getFLAG() && model.getVIEW().getData() != null) {
                    linearLayout.setVisibility(View.VISIBLE);

                    title.setText(model.getVIEW().getData().getTitle());
                    date.setText(Dates.getYYYY_MMM_DD(model.getVIEW().getData().getDate()));
                    name.setText(EducationContentDetailsFragment.this.model.getAuthor());
                    tags.setText(EducationContentDetailsFragment.this.model.getTags());

                    // The description card is hidden for a null or empty description, but a blank
                    // string such as " " is still shown as text.
                    if (model.getVIEW().getData().getDescription() != null) {
                        if (!model.getVIEW().getData().getDescription().isEmpty()) {
                            description.setText(model.getVIEW().getData().getDescription());
                        } else {
                            descriptionCv.setVisibility(View.GONE);
                        }
                    } else {
                        descriptionCv.setVisibility(View.GONE);
                    }

                    // The thumbnail URL needs the same bearer key as the API calls, so the
                    // Authorization header is attached to the Glide request through LazyHeaders.
                    GlideUrl glideUrl = new GlideUrl(model.getVIEW().getData().getImageTh(), new LazyHeaders.Builder()
                            .addHeader("Authorization", "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"))
                            .build());
                    Glide.with(context).load(glideUrl).into(imageView);


                    // With no attachments the whole files card is hidden, and no adapter is set.
                    if (!model.getVIEW().getData().getAlbumItems().isEmpty()) {
                        fileRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                        fileRecyclerView.setAdapter(new AttachmentAdapter(context, model.getVIEW().getData().getAlbumItems(), new OnItemClickListener() {
                            @Override
                            public void onItemClick(GalleryDetailsModel.AlbumItem item) {
                                // The type checks are exact, case-sensitive string matches and are
                                // independent ifs; an item whose type is none of "Youtube",
                                // "Video", "Image" or "Document" does nothing when tapped.
                                if (item.getType().equals("Youtube")) {
                                    try {
                                        Intent appIntent = new Intent(Intent.ACTION_VIEW);
                                        appIntent.setData(Uri.parse(item.getUrl()));
                                        // setPackage limits the intent to the YouTube app; if that
                                        // app is missing, startActivity throws
                                        // ActivityNotFoundException and the catch opens the same
                                        // URL with a generic view intent.
                                        appIntent.setPackage("com.google.android.youtube");
                                        startActivity(appIntent);
                                    } catch (ActivityNotFoundException ex) {
                                        showToast(context, "", "Youtube app not found");
                                        // if there is no YouTube app, or no YouTube app that supports this intent,
                                        // use a web intent
                                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                                        startActivity(webIntent);
                                        ex.printStackTrace();
                                    }
                                }
                                // Videos and images both go to ShowImageActivity, which receives
                                // the whole item under the "Album" extra.
                                if (item.getType().equals("Video") || item.getType().equals("Image")) {
                                    Intent intent = new Intent(context, ShowImageActivity.class);
                                    intent.putExtra("Album", item);
                                    startActivity(intent);
                                }
                                if (item.getType().equals("Document")) {
                                    // Without permission only the request is made; the download is
                                    // not resumed after a grant, so the user has to tap the
                                    // document again.
                                    if (checkPermission()) {
                                        downloadWithUrl(item.getUrl(), item.getFileName());
                                    } else {
                                        requestPermission();
                                    }

                                }
                            }
                        }));
                    } else {
                        filesCv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void CallFailedWithError(String message) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", message);
            }
        });
    }

    /**
     * Fetches the file through the REST service with the bearer key, then writes the body to disk
     * on a background task. Toasts report each stage: start, then complete with the saved path, or
     * failed.
     */
    private void downloadWithUrl(String url, String filename) {
        Call<ResponseBody> call = RestClient.getService().create(RestClient.ServiceInterface.class)
                .downloadFileByUrl("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"), url);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                // Non-2xx responses stop here and nothing is written.
                if (response.isSuccessful()) {
                    showToast(context, "", "Download is starting");

                    // Reading the body stream and writing the file is blocking I/O, so it runs in
                    // doInBackground; onPostExecute runs back on the main thread, where the toasts
                    // can be shown.
                    new AsyncTask<Void, Void, FileDownloadHistory>() {
                        @Override
                        protected FileDownloadHistory doInBackground(Void... voids) {
                            return writeResponseBodyToDisk(response.body(), filename);
                        }

                        @Override
                        protected void onPostExecute(FileDownloadHistory history) {
                            // A null history means the write failed or the target path was
                            // rejected by isInsideDownloadFolder.
                            if (history != null) {
                                showToast(context, "", "Download Complete");
                                showToast(context, "", "File saved to " + history.getFilePath());
                            } else {
                                showToast(context, "", "Download Failed");
                            }

                            super.onPostExecute(history);

                        }
                    }.execute();


                } else {
                    showToast(context, "", "Download is not starting");
                    Log.d("Download:: ", "Download ");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Called on a network error or when the request cannot be made; no file is
                // written.
                showToast(context, "", "Something wrong");
            }
        });
    }

    // get extension of the file
    public String getFileExtension(String filename) {
        int dotIndex = filename.lastIndexOf(".");
        if (dotIndex < 0) {
            return "";
        }
        return filename.substring(dotIndex);
    }

    // fileName without extension
    public String removeFileExtension(String filename) {
        if (filename != null && filename.lastIndexOf(".") > 0) {
            return filename.substring(0, filename.lastIndexOf("."));
        }
        return filename;
    }

    // writes the downloaded body into the Download folder
    private FileDownloadHistory writeResponseBodyToDisk(ResponseBody body, String filename) {
        try {
            // The path string repeats the separator before the filename; the canonical form used
            // in isInsideDownloadFolder collapses it.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + "Download" + "/" + File.separator + filename);

            // Checking if filename is already present in download folder if yes concate
            //  it with filename and current time in milliseconds
            if (file.exists()) {
                String ext = getFileExtension(filename);
                String nameWithOutExt = removeFileExtension(filename);
                filename = nameWithOutExt + System.currentTimeMillis() + ext;

                file = new File(Environment.getExternalStorageDirectory() + "/" + "Download" + "/" + File.separator + filename);
            }

            // Checked after any renaming, on the final file, so a filename holding segments such
            // as "../" that resolve outside Download is refused before anything is opened.
            if (!isInsideDownloadFolder(file)) {
                return null;
            }

            FileDownloadHistory fileDownloadHistory;

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 4096-byte chunks; read returns -1 at end of stream, and only the bytes
                // actually read are written each time.
                byte[] buffer = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();

                // The recorded name is the final one, which may include the timestamp added above.
                fileDownloadHistory = new FileDownloadHistory(file.getName(), true, file.getAbsolutePath());
            } catch (IOException e) {
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }

            return fileDownloadHistory;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean isInsideDownloadFolder(File file) throws IOException {
        // The separator appended to the base path means the Download folder itself, or a sibling
        // such as ".../Downloads/a.pdf", does not match; only files below ".../Download/" pass.
        String basePath = new File(Environment.getExternalStorageDirectory(), "Download").getCanonicalPath();
        return file.getCanonicalPath().startsWith(basePath + File.separator);
    }

    /**
     * Result of a successful write; in the shown code only filePath is read, for the "File saved
     * to" toast, and download is always created as true.
     */
    class FileDownloadHistory {
        String fileName;
        Boolean download;
        String filePath;

        public FileDownloadHistory(String fileName, Boolean download, String filePath) {
            this.fileName = fileName;
            this.download = download;
            this.filePath = filePath;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Boolean getDownload() {
            return download;
        }

        public void setDownload(Boolean download) {
            this.download = download;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }


    private void downloadFile(Uri uri, String title) {
        Log.d("DowloadUrl:: ", String.valueOf(uri));
        Log.d("Download:: ", "Starting...");

        uri.getQueryParameter("type");

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + title);
        downloadId = downloadManager.enqueue(request);

        Log.d("Download:: ", " Success");
        Toast.makeText(context, "Download Starting", Toast.LENGTH_SHORT).show();

    }

    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    /**
     * Reports whether write access to external storage is currently granted; the document download
     * path calls this before each download.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty result array, as for a cancelled request, is treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission:: ", "Granted");
            } else {
                // After a denial, Android returns false here when the user chose not to be asked
                // again. In that case the user is sent to this app's settings page to grant the
                // permission by hand; otherwise only a toast is shown.
                boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!showRationale) {
                    showToast(context, "","Please allow the permissions for download the file");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.valmetec.tukiparent"));
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "Permission Denied, Can't download file", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initUi; the receiver has to be unregistered from
        // the same activity it was registered on.
        requireActivity().unregisterReceiver(onDownloadComplete);
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fetching the download id received with the broadcast and
            // checks whether the downloaded file complete or not
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                Toast.makeText(context, "Download Completed", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Lets a row report a tap back to the fragment, so the static adapter needs no reference to
     * the fragment.
     */
    public interface OnItemClickListener {
        void onItemClick(GalleryDetailsModel.AlbumItem item);
    }

    /**
     * Static, so it holds no implicit reference to the fragment. It keeps the album item list by
     * reference, and getItemCount reads its size.
     */
    private static class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {
        private Context context;
        private List<GalleryDetailsModel.AlbumItem> albumItemList;
        private OnItemClickListener onItemClickListener;

        public AttachmentAdapter(Context context, List<GalleryDetailsModel.AlbumItem> albumItemList, OnItemClickListener onItemClickListener) {
            this.context = context;
            this.albumItemList = albumItemList;
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homeworkfile, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binding is delegated to the holder together with the context and listener, because
            // the static holder cannot reach the adapter's fields.
            holder.bind(context, albumItemList.get(position), onItemClickListener);
        }

        @Override
        public int getItemCount() {
            return albumItemList.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView txtFilename;
            private ImageView imageView;
            private LinearLayout row;

            public ViewHolder(View itemView) {
                super(itemView);
                txtFilename = itemView.findViewById(R.id.txtFilename);
                imageView = itemView.findViewById(R.id.imageView);
                row = itemView.findViewById(R.id.rowHomework);
            }

            public void bind(Context context, final GalleryDetailsModel.AlbumItem albumItem, final OnItemClickListener onItemClickListener) {
                // Row thumbnails are loaded with the same bearer header as the main image and
                // resized to 80 by 80 pixels.
                GlideUrl glideUrl = new GlideUrl(albumItem.getUrlThumb(), new LazyHeaders.Builder()
                        .addHeader("Authorization", "Bearer " + BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"))
                        .build());
                Glide.with(itemView.getContext())
                        .load(glideUrl)
                        .apply(new RequestOptions().override(80, 80))
                        .into(imageView);
                txtFilename.setText(albumItem.getFileName());

                // The click listener is set again on every bind, so a recycled row always reports
                // the item it currently shows.
                row.setOnClickListener(view -> onItemClickListener.onItemClick(albumItem));
            }
        }
    }
}
