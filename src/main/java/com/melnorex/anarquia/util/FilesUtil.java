/*
 * Downloads edition lists and page images over HTTP and caches the pages in the app's files
 * directory. GetEdicoes and GetEdicoesIngles read a comma-separated list with one edition per
 * line, and turn each line into an EdicaoBO, with LerQuadrinhos filling in its panel boxes.
 * GetPaginas then takes one of those editions, builds the local path of each numbered page,
 * downloads the pages not yet stored and returns the paths in page order. Failures are logged and
 * never thrown to callers, so a failure shows up as an empty or short list.
 */
package com.melnorex.anarquia.util;

import android.content.Context;
import android.util.Log;

import com.melnorex.anarquia.bo.BoxHQ;
import com.melnorex.anarquia.bo.EdicaoBO;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class FilesUtil {

	/**
	 * Each line needs at least four fields, which are title, prefix, page count and date; panel
	 * data after them is optional.
	 */
	public static List<EdicaoBO> GetEdicoes()
	{
		InputStream is = null;
		HttpURLConnection con = null;
		List<EdicaoBO> ret = new ArrayList<EdicaoBO>();
		try
		{
			URL url = new URL("http://www.hqs-arquivos.example/snp/appfiles_hqs/edicoes.snp");
			con = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(con.getInputStream());
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ( (line = br.readLine()) != null )
			{
				EdicaoBO obj = new EdicaoBO();
				String[] temp = line.split(",");
				obj.Titulo = temp[0];
				obj.Prefixo = temp[1];
				obj.QuantidadePaginas = Integer.parseInt(temp[2]);
				obj.DataPublicacao = temp[3];
				LerQuadrinhos(obj, temp);
				ret.add(obj);
			}
		}
		catch(Exception ex)
		{
			// A malformed line ends the whole read here, for example one with too few fields or a
			// non-numeric count. The editions parsed before it are still returned.
			Log.e("FilesUtil", ex.getMessage() == null ? "" : ex.getMessage());			
		}
		return ret;
	}
	
	/**
	 * Uses the same parsing as GetEdicoes on the English list, so any change to the line format
	 * must be made in both.
	 */
	public static List<EdicaoBO> GetEdicoesIngles()
	{
		InputStream is = null;
		HttpURLConnection con = null;
		List<EdicaoBO> ret = new ArrayList<EdicaoBO>();
		try
		{
			URL url = new URL("http://www.hqs-arquivos.example/snp/appfiles_hqs/edicoes_en.snp");
			con = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(con.getInputStream());
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ( (line = br.readLine()) != null )
			{
				EdicaoBO obj = new EdicaoBO();
				String[] temp = line.split(",");
				obj.Titulo = temp[0];
				obj.Prefixo = temp[1];
				obj.QuantidadePaginas = Integer.parseInt(temp[2]);
				obj.DataPublicacao = temp[3];
				LerQuadrinhos(obj, temp);
				ret.add(obj);
			}
		}
		catch(Exception ex)
		{
			Log.e("FilesUtil", ex.getMessage() == null ? "" : ex.getMessage());			
		}
		return ret;
	}
	
	// After the four fields of a line come the number of panels and then left,top,right,bottom of
	// each panel, in page pixels, the same for every page of the edition.
	private static void LerQuadrinhos(EdicaoBO obj, String[] temp)
	{
		if (temp.length > 4)
		{
			obj.QuantidadeQuadrinhos = Integer.parseInt(temp[4]);
			obj.CoordenadasQuadrinhos = new BoxHQ[obj.QuantidadeQuadrinhos];
			for (int i = 0; i < obj.QuantidadeQuadrinhos; i++)
			{
				// Boxes start at field 5 and take four fields each. For a line with a count of 2,
				// box 0 reads fields 5 to 8 and box 1 reads fields 9 to 12, so the line needs 13
				// fields or parsing throws.
				int j = 5 + i * 4;
				obj.CoordenadasQuadrinhos[i] = new BoxHQ(Float.parseFloat(temp[j]), Float.parseFloat(temp[j + 1]), Float.parseFloat(temp[j + 2]), Float.parseFloat(temp[j + 3]));
			}
		}
	}
	
	public static List<String> GetPaginas(Context context, EdicaoBO edicao)
	{
		List<String> ret = new ArrayList<String>();
		
		for (int i = 0; i < edicao.QuantidadePaginas; i++)
		{
			// Each page has its own try, so a failed page is logged and the loop goes on with the
			// next one.
			try
			{
				// Pages are named by prefix plus a 1-based number, so prefix "abc" gives abc1.jpg
				// through abcN.jpg.
				File file = new File(context.getFilesDir(), edicao.Prefixo + (i + 1) + ".jpg");
				// Comparing canonical paths keeps a prefix containing "../" from placing a page
				// outside the files directory.
				if (!isInsideDir(context.getFilesDir(), file))
				{
					throw new IOException("Invalid page path: " + file.getPath());
				}
				// The path is added before any download, so it stays in the list even when the
				// download fails and the file is absent.
				ret.add(file.getPath());
				
				if (!file.exists())
				{
					URL url = new URL("http://www.hqs-arquivos.example/snp/appfiles_hqs/" + edicao.Prefixo+ (i + 1) + ".jpg" );
					
				    int count;
				    URLConnection conection = url.openConnection();
				    conection.connect();
				    conection.getContentLength();

				    // download the file
				    InputStream input = new BufferedInputStream(url.openStream(),  8192);

				    // Output stream
				    OutputStream output = new FileOutputStream(file);

				    byte data[] = new byte[4096];

				    try {
				        while ((count = input.read(data)) != -1) {
				            // writing data to file
				            output.write(data, 0, count);
				        }

				        // flushing output
				        output.flush();
				    } catch (IOException e) {
				        // a partly written page is dropped, so that a later call downloads it again
				        output.close();
				        file.delete();
				        throw e;
				    } finally {
				        // closing streams
				        output.close();
				        input.close();
				    }
					
				    // This is set for every page, so after the loop it reflects only the last
				    // page: true if that page was downloaded in this call.
				    edicao.isNew = true;
				}
				else
				{
					edicao.isNew = false;
				}
				
			}
			catch(Exception ex)
			{
				Log.e("FilesUtil", ex.getMessage() == null ? "" : ex.getMessage());
			}
			
		}
		
		return ret;
	}
	
	
	
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		// The separator is appended so that a sibling directory such as files2 does not pass as
		// being inside files.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	public static boolean isNew(EdicaoBO edicao)
	{
		boolean ret = false;
		
		try
		{
			// Only page 1 is checked, and the path is relative, so it resolves against the
			// process's current directory rather than getFilesDir.
			File file = new File(edicao.Prefixo + "1.jpg");
			ret = file.exists();
		}
		catch(Exception ex)
		{
			Log.e("FilesUtil", ex.getMessage());
		}
		
		return ret;
		
	}

	
}
