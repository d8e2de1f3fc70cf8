/*
 * Shows one homework entry, passed in as a serialized argument, and lets the user download its
 * attached files. The fragment reads the argument, binds views in initUi, and then populateData
 * fills in the text, colors the status and builds a file list whose row taps check the storage
 * permission before downloading. A download runs as a Retrofit call with a bearer token, and a
 * background task streams the response body into the Download folder while toasts report the
 * outcome. A second path hands a URL to the system DownloadManager, and a broadcast receiver
 * registered in initUi and removed in onDestroy reports completion for the enqueued id.
 */
package com.valmetec.tukiparent.fragments;

import android.Manifest;
import android.app.DownloadManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestClient;
import com.valmetec.tukiparent.common.Utils.Dates;
import com.valmetec.tukiparent.services.models.HomeworkModel;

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

public class HomeworkDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The homework shown; set from the arguments in onCreate and again in initUi, and read
     * throughout populateData, so it must be non-null before data is populated.
     */
    private HomeworkModel.VIEW.Datum homeworkModel;
    private static final String HOMEWORK_KEY = "HOMEWORK_KEY";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the storage permission answer.
     */
    private static final int STORAGE_PERMISSION_CODE = 151;


    private TextView txtSubject,txtAssignedDate,txtSubmitDate,txtSubmittedDate,txtStatus,txtDescription,remainingDate,txtRemark;
    private RecyclerView recyclerHomeworkFiles;
    private HomeworkFileAdapter homeworkFileAdapter;

    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue in downloadFile; stays 0 until then, so the receiver
     * only reacts to a download enqueued by this fragment.
     */
    private long downloadId;
    /**
     * Taken from the root view in initUi and used for colors, toasts, preferences and the
     * permission check, so those calls depend on initUi having run first.
     */
    private Context context;

    private CardView filesCv, remarkCv;

    public HomeworkDetailFragment() {
        // Required empty public constructor
    }


    /**
     * Factory that stores the homework in the argument bundle under HOMEWORK_KEY, so it is
     * restored with the fragment instead of being passed to a constructor.
     */
    public static HomeworkDetailFragment newInstant(HomeworkModel.VIEW.Datum homework) {
        HomeworkDetailFragment homeworkDetailFragment = new HomeworkDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(HOMEWORK_KEY, homework);
        homeworkDetailFragment.setArguments(bundle);
        return homeworkDetailFragment;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_homework_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments leave homeworkModel null, and populateData would then fail on its
            // first access.
            homeworkModel = (HomeworkModel.VIEW.Datum) this.getArguments().getSerializable(HOMEWORK_KEY);
        }

    }

    @Override
    public void initUi(View view) {
        if (getArguments() != null) {
            homeworkModel = (HomeworkModel.VIEW.Datum) this.getArguments().getSerializable(HOMEWORK_KEY);
        }



        context = view.getContext();


        // Registered on the activity rather than the fragment, which is why onDestroy must
        // unregister it from the same activity.
        requireActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        recyclerHomeworkFiles = view.findViewById(R.id.fileRv);

        txtSubject = view.findViewById(R.id.txtSubject);
        txtAssignedDate = view.findViewById(R.id.txtAssignedDate);
        txtSubmitDate = view.findViewById(R.id.txtSubmitDate);
        remainingDate = view.findViewById(R.id.remainingDate);
        txtSubmittedDate = view.findViewById(R.id.txtSubmittedDate);
        txtStatus = view.findViewById(R.id.txtStatus);
        txtDescription = view.findViewById(R.id.txtDescription);
        filesCv = view.findViewById(R.id.filesCv);

        remarkCv = view.findViewById(R.id.remarkCv);
        txtRemark = view.findViewById(R.id.txtRemark);

    }

    @Override
    public void populateData(boolean init) {
        // For example, a submit-date text of "2 days left" is shown as " - 2 days left".
        String remainingStr = " - "+homeworkModel.getSubmitDateText();

        /* set the datas */
        txtSubject.setText(homeworkModel.getSubject());
        txtAssignedDate.setText(homeworkModel.getDate());
        txtSubmitDate.setText(homeworkModel.getSubmitDate());
        remainingDate.setText(remainingStr);
        txtDescription.setText(homeworkModel.getDescription());
        // An empty submitted date means no submission, so the field turns red and shows a fixed
        // label; getSubmitedDate must not return null here.
        if(!homeworkModel.getSubmitedDate().isEmpty()){
            txtSubmittedDate.setText(homeworkModel.getSubmitedDate());
        }else{
            txtSubmittedDate.setTextColor(ContextCompat.getColor(context, R.color.red));
            txtSubmittedDate.setText("NOT SUBMITTED");
        }

        // Status codes "0" to "3" each map to a color and show the status name; at most one branch
        // matches because the codes are distinct, and any other code leaves the status view as it
        // was laid out.
        if(homeworkModel.getStatus().equalsIgnoreCase("0")){
            txtStatus.setTextColor(ContextCompat.getColor(context, R.color.pending));
            txtStatus.setText(homeworkModel.getStatusName());
        } if(homeworkModel.getStatus().equalsIgnoreCase("1")){
            txtStatus.setTextColor(ContextCompat.getColor(context, R.color.accepted));
            txtStatus.setText(homeworkModel.getStatusName());
        } if(homeworkModel.getStatus().equalsIgnoreCase("2")){
            txtStatus.setTextColor(ContextCompat.getColor(context, R.color.redo));
            txtStatus.setText(homeworkModel.getStatusName());
        } if(homeworkModel.getStatus().equalsIgnoreCase("3")){
            txtStatus.setTextColor(ContextCompat.getColor(context, R.color.rejected));
            txtStatus.setText(homeworkModel.getStatusName());
        }


        /* List homework files */
        if(homeworkModel.getFileFlag() == 1){
            recyclerHomeworkFiles.setLayoutManager(new LinearLayoutManager(context));
            // The permission is checked at tap time, so a tap without permission only asks for it
            // and the user must tap again once it is granted.
            homeworkFileAdapter = new HomeworkFileAdapter(homeworkModel.getFiles(), (fileName, fileUrl)->{
                if(checkPermission()){
                    downloadWithUrl(fileUrl, fileName);

                }else{
                    requestPermission();
                }
            });
            recyclerHomeworkFiles.setAdapter(homeworkFileAdapter);
        }else{
            filesCv.setVisibility(View.GONE);
        }


        // The remark card is shown only when the remark is non-null and its flag is 1; every other
        // combination hides it.
        if(homeworkModel.getRemark() !=null){
            if(homeworkModel.getRemarkFlag() == 1){
                txtRemark.setText(homeworkModel.getRemark());
            }else{
                remarkCv.setVisibility(View.GONE);
            }
        }else{
            remarkCv.setVisibility(View.GONE);
        }

    }

    @Override
    public void setListeners() {

    }

    /**
     * Sends the file URL with the stored app key as a bearer token; on a successful response the
     * body is handed to a background task, because writing it to disk on the main thread would
     * block the UI.
     */
    private void downloadWithUrl(String fileUrl, String fileName){
        Call<ResponseBody> downloadCall = RestClient.getService().create(RestClient.ServiceInterface.class)
                .downloadFileByUrl("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"), fileUrl);



        downloadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    showToast(context,"", "Download is starting");
                    new AsyncTask<Void, Void, FileDownloadHistory>() {
                        @Override
                        protected FileDownloadHistory doInBackground(Void... voids) {
                            // Runs off the main thread; the response captured from onResponse
                            // supplies the body stream, and a null result means the file could not
                            // be written.
                            return writeResponseBodyToDisk(response.body(), fileName, fileUrl);
                        }

                        @Override
                        protected void onPostExecute(FileDownloadHistory fileDownloadHistory) {
                            // Runs back on the UI thread, so toasts are safe here; the saved path
                            // comes from the FileDownloadHistory built after the write.
                            if (fileDownloadHistory != null){
                                showToast(context,"", "Download Complete");
                                showToast(context,"", "File saved to " +fileDownloadHistory.getFilePath());

                            }else{
                                showToast(context,"", "Download Failed");
                            }
                            super.onPostExecute(fileDownloadHistory);
                        }
                    }.execute();
                } else {
                    // A non-2xx response also lands in onResponse, so it needs its own message
                    // apart from onFailure, which covers network or conversion errors.
                    showToast(context,"","Download is not starting");
                    Log.d("Download:: ", "Download ");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showToast(context, "", "Something wrong");
            }
        });
    }


    /**
     * Requires a dot in the name: for "notes.pdf" it returns ".pdf", while a name with no dot
     * makes lastIndexOf return -1 and substring throw.
     */
    public String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf("."));
    }

    public String removeFileExtension(String filename) {
        // A dot at index 0 is not treated as an extension, so ".hidden" is returned whole, as is a
        // null name.
        if (filename != null && filename.lastIndexOf(".") > 0) {
            return filename.substring(0, filename.lastIndexOf("."));
        } else {
            return filename;
        }
    }

    /**
     * Builds the target name from the given name plus the URL's "type" query parameter, avoids
     * overwriting an existing file, checks that the result stays inside Download, then copies the
     * body in 4096-byte chunks; it returns null on any I/O failure or rejected path.
     */
    private FileDownloadHistory writeResponseBodyToDisk(ResponseBody body, String fileName, String fileUrl) {
        File file;
        try {
            Uri fileUri = Uri.parse(fileUrl);
            String urlFileType = fileUri.getQueryParameter("type");

            // For example, the name "notes" and a URL ending in "?type=pdf" give
            // ".../Download//notes.pdf"; the doubled separator is collapsed when isInsideFolder
            // canonicalizes the path.
            file = new File(Environment.getExternalStorageDirectory()
                    + "/Download/" + File.separator + fileName+ "."+ urlFileType);

            // On a name clash the extension is stripped and the current millisecond time appended,
            // so "notes" becomes "notes" followed by the millis and ".pdf", which keeps the
            // earlier file intact.
            if (file.exists()){
                fileName = removeFileExtension(fileName);
                fileName = fileName+""+System.currentTimeMillis()+"."+urlFileType;
                file = new File(Environment.getExternalStorageDirectory()
                        + "/Download/" + File.separator + fileName);
            }

            // The name comes from server data, so segments such as "../" could point outside
            // Download; the canonical-path check rejects such a target before anything is written.
            if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "Download"), file)) {
                return null;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                // read returns -1 at the end of the stream, and only the bytes actually read are
                // written, so a short final chunk adds no stale buffer bytes.
                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                // The return inside try still runs the finally block, so both streams are closed
                // before the result reaches onPostExecute.
                return new FileDownloadHistory(file.getName(), true, file.getAbsolutePath());
            }catch (IOException e) {
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Alternative download through the system DownloadManager; the name gets a timestamp and the
     * URL's type as extension, e.g. "notes-<timestamp>.pdf", and the same folder check runs before
     * the request is enqueued.
     */
    private void downloadFile(Uri fileUri, String fileName) {
        Log.d("Download:: ", "Starting...");
        String urlFileType = fileUri.getQueryParameter("type");
        String currentTimeStamp = Dates.getCurrentTimeStamp();
        fileName = fileName+"-"+currentTimeStamp+"."+urlFileType;
        Log.d("FileName:: ", fileName);

        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!isInsideFolder(downloadsDir, new File(downloadsDir, fileName))) {
            showToast(context, "", "Download Failed");
            return;
        }

        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(fileUri);
        String token = getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        request.addRequestHeader("Bearer ", token);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves into the public Downloads directory, matching the folder checked above, and the
        // completion notification is shown by the system.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + fileName);

        downloadId = downloadManager.enqueue(request);
        Log.d("Download:: ", " Success");
        Toast.makeText(context, "Download Starting", Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares canonical paths so ".." and symbolic links are resolved first; the trailing
     * separator on the base keeps a sibling such as "Download2" from passing for "Download".
     * Failure to resolve a path counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is missing, which can never equal an id from enqueue,
            // so unrelated broadcasts are ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if(downloadId == id){
                Toast.makeText(context, "Download Completed", Toast.LENGTH_LONG).show();
            }

        }
    };

    private void requestPermission(){
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    private boolean checkPermission(){
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant only logs; no download is retried here. On denial, a false rationale result
        // means the user chose not to be asked again, so the app settings page is opened instead
        // of asking again.
        if(requestCode == STORAGE_PERMISSION_CODE){
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Log.d("Permission:: ", "Granted");
            }else{
                if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    showToast(context,"", "Please allow the permissions for download the homework file");
                    // The package name is fixed in the URI, so it must stay in step with the app's
                    // actual package for the settings page to open.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.valmetec.tukiparent"));
                    startActivity(intent);
                }else{
                    Toast.makeText(context, "Permission Denied, Can't download homework", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgMenu:
                // requireNonNull throws if the fragment is no longer attached to an activity when
                // the click arrives.
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initUi; the fragment's own onDestroy runs first and the
        // activity is still reachable here.
        requireActivity().unregisterReceiver(onDownloadComplete);
    }


    /**
     * Callback from a file row to the fragment, carrying the file's display name and URL to
     * downloadWithUrl.
     */
    public interface OnItemClickListener{
        void onItemClick(String fileName, String fileUrl);
    }

    /**
     * Keeps the given list as it is rather than copying it, so the rows reflect that list's
     * contents at bind time.
     */
    private static class HomeworkFileAdapter extends RecyclerView.Adapter<HomeworkFileAdapter.MyViewHolder>{

        private List<HomeworkModel.VIEW.Datum.File> files;
        private OnItemClickListener onItemClickListener;

        public HomeworkFileAdapter(List<HomeworkModel.VIEW.Datum.File> files, OnItemClickListener onItemClickListener) {
            this.files = files;
            this.onItemClickListener = onItemClickListener;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_homeworkfile,parent,false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            HomeworkModel.VIEW.Datum.File file = files.get(position);
            holder.bind(file, onItemClickListener);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public static class MyViewHolder extends RecyclerView.ViewHolder{

            private TextView txtFilename;
            private LinearLayout row;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                txtFilename = itemView.findViewById(R.id.txtFilename);
                row = itemView.findViewById(R.id.rowHomework);

            }

            public void bind(HomeworkModel.VIEW.Datum.File file, OnItemClickListener onItemClickListener) {
                txtFilename.setText(file.getName());

                // The listener is set again on every bind, so a recycled row always reports the
                // file it currently shows.
                row.setOnClickListener(v->{
                    onItemClickListener.onItemClick(file.getName(), file.getUrl());
                });

            }
        }
    }


    /**
     * Result of a successful disk write; failures are signalled by returning null instead, so
     * download is always true on the instances created here, and only the file path is read, for
     * the toast.
     */
    class FileDownloadHistory{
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


}
