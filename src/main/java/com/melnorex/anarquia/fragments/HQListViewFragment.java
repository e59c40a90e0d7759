/*
 * Lists the editions after making sure each page image exists locally, downloading missing ones
 * into the app's files directory. onCreateView keeps the activity as context and registers the row
 * click listener. onActivityCreated shows a non-cancelable progress dialog and, if a connection is
 * available, runs a task off the UI thread that picks the edition list by locale, fetches missing
 * pages with progress per file, and finally sets HQListViewAdapter on the list. Tapping a row
 * opens PageViewActivity with that edition.
 */
package com.melnorex.anarquia.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnorex.anarquia.R;
import com.melnorex.anarquia.activities.PageViewActivity;
import com.melnorex.anarquia.adapters.HQListViewAdapter;
import com.melnorex.anarquia.bo.EdicaoBO;
import com.melnorex.anarquia.util.FilesUtil;
import com.melnorex.anarquia.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HQListViewFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreateView; onActivityCreated and the task read it later, relying on that call
     * order.
     */
    private Context context;
    private ListView listView;
    /**
     * Created only once; later calls to onActivityCreated reuse it and only show it again if it is
     * hidden.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hq_list_view_fragment, container, false);
        this.context = getActivity();
        listView = view.findViewById(R.id.hq_list_view_fragment_list_view);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.progressEdicoes));
            progressDialog.setTitle(context.getString(R.string.tituloAlertRede));
            progressDialog.setIndeterminate(false);
            // The progress range is 0 to 100 to match the whole percentages that the task
            // publishes for each file.
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // When offline, the dialog is dismissed right away and the list receives no adapter.
        if (NetworkUtil.isNetworkConnected(context)) {
            AsyncTask<Void, Integer, List<EdicaoBO>> tarefa = new AsyncTask<Void, Integer, List<EdicaoBO>>() {
                @Override
                protected List<EdicaoBO> doInBackground(Void... params) {
                    List<EdicaoBO> listaedicoes = null;
                    try {
                        // The list choice compares the full locale string: pt_BR alone selects
                        // GetEdicoes, and all other locales use GetEdicoesIngles.
                        if (Locale.getDefault().toString().equals("pt_BR")) {
                            listaedicoes = FilesUtil.GetEdicoes();
                        } else {
                            listaedicoes = FilesUtil.GetEdicoesIngles();
                        }
                        for (EdicaoBO edicao : listaedicoes) {
                            // This is the initial value. Each page that finishes in the loop
                            // replaces it, leaving true if the last finished page was fetched and
                            // false if it was already on disk.
                            edicao.isNew = FilesUtil.isNew(edicao);
                            List<String> paginas = new ArrayList<String>();
                            for (int i = 0; i < edicao.QuantidadePaginas; i++) {
                                try {
                                    // Names follow the prefix plus a page number starting at 1;
                                    // for example, i = 2 with prefix p gives p3.jpg.
                                    File file = new File(context.getFilesDir(), edicao.Prefixo + (i + 1) + ".jpg");
                                    // Pages whose name would resolve outside the files directory,
                                    // for example through ../ in the prefix, are skipped and never
                                    // added to paginas.
                                    if (!isInsideDir(context.getFilesDir(), file)) {
                                        continue;
                                    }
                                    // Because the path is added before the download, paginas holds
                                    // the path of every page that passed the check, even one whose
                                    // download then fails.
                                    paginas.add(file.getPath());
                                    if (!file.exists()) {
                                        URL url = new URL("http://www.hqs-arquivos.example/snp/appfiles_hqs/" + edicao.Prefixo + (i + 1) + ".jpg");

                                        URLConnection conexao = url.openConnection();
                                        // Only the reported length is taken from this connection;
                                        // the data is read from a second stream from
                                        // url.openStream.
                                        conexao.connect();

                                        int lenghtOfFile = conexao.getContentLength();

                                        InputStream in = null;
                                        OutputStream out = null;

                                        byte data[] = new byte[4096];

                                        long count = 0;
                                        int x = 0;
                                        in = new BufferedInputStream(url.openStream(), 8192);
                                        out = new FileOutputStream(file);
                                        try {
                                            while ((x = in.read(data)) != -1) {
                                                count += x;
                                                // Multiplying the long count avoids int overflow.
                                                // For example, 6144 of 8192 bytes gives 75, and the
                                                // value restarts for each file.
                                                publishProgress((int) ((count * 100) / lenghtOfFile));

                                                out.write(data, 0, x);
                                            }
                                            out.flush();
                                        } catch (IOException e) {
                                            // A partly written page is dropped, so that the next load downloads it again.
                                            out.close();
                                            file.delete();
                                            // The rethrown exception is caught by the per-page
                                            // handler, so only this page is lost.
                                            throw e;
                                        } finally {
                                            out.close();
                                            in.close();
                                        }

                                        edicao.isNew = true;
                                    } else {
                                        edicao.isNew = false;
                                    }
                                } catch (Exception ex) {
                                    // A failing page is logged and the loop moves on to the next
                                    // page.
                                    Log.e("FilesUtil", ex.getMessage() == null ? "" : ex.getMessage());
                                }
                            }
                            edicao.paginas = paginas;
                        }
                    } catch(Exception ex){
                        // Any failure outside the per-page handler stops the loop, and the task
                        // returns listaedicoes as it stands, null if loading never finished.
                        Log.e("ViewHQ", ex.getMessage()==null?"":ex.getMessage());
                    }
                    return listaedicoes;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    progressDialog.setProgress(values[0]);
                }

                @Override
                protected void onPostExecute(List<EdicaoBO> lista) {
                    super.onPostExecute(lista);
                    try {
                        // Runs on the UI thread, so the adapter is attached here and the dialog
                        // closes only after the list has its data.
                        HQListViewAdapter hqListViewAdapter = new HQListViewAdapter(context, lista);
                        listView.setAdapter(hqListViewAdapter);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch(Exception ex){
                        Log.e("ViewHQ", ex.getMessage()==null?"":ex.getMessage());
                    }
                }
            };
            // execute() is serial from Honeycomb on; the thread pool executor lets this task run
            // in parallel with other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                tarefa.execute();
            }
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Canonical paths remove .. and follow symbolic links. Adding the separator keeps a sibling
     * such as files2 from passing as inside files; for example, files/../y.jpg yields false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read from the list view because the task creates it and no field keeps
        // it.
        HQListViewAdapter hqListViewAdapter = (HQListViewAdapter) listView.getAdapter();
        EdicaoBO edicao = hqListViewAdapter.getItem(position);
        if (edicao != null) {
            try {
                Intent intent = new Intent(getActivity(), PageViewActivity.class);
                // The edition is passed whole as the hq extra, which works because EdicaoBO is
                // Serializable.
                intent.putExtra("hq", edicao);
                getActivity().startActivity(intent);
            } catch(Exception ex){
                Log.e("ViewHQ", ex.getMessage()==null?"":ex.getMessage());
            }
        }
    }
}
