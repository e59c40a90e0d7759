/*
 * Exercises the helper classes against editions served per test. It checks that FilesUtil parses
 * edition lines and downloads only missing pages, that a broken download leaves no file behind,
 * that HQBO's built-in list is fixed, and how NetworkUtil reports connectivity.
 */
package com.melnorex.anarquia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.melnorex.anarquia.bo.EdicaoBO;
import com.melnorex.anarquia.bo.HQBO;
import com.melnorex.anarquia.to.HQ;
import com.melnorex.anarquia.util.FilesUtil;
import com.melnorex.anarquia.util.NetworkUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends ServedComics {

    @Test
    public void getPaginasDownloadsTheMissingPagesAndReturnsTheirPaths() throws Exception {
        serve("edicoes.snp", "Primeira,primeira_,2,01/01/2016");
        Context context = RuntimeEnvironment.getApplication();
        File first = new File(context.getFilesDir(), "primeira_1.jpg");
        // A page already on disk with three arbitrary bytes must come back untouched, which proves
        // that GetPaginas fetches only missing pages.
        Files.write(first.toPath(), new byte[] {1, 2, 3});
        EdicaoBO edicao = FilesUtil.GetEdicoes().get(0);

        List<String> paginas = FilesUtil.GetPaginas(context, edicao);

        File second = new File(context.getFilesDir(), "primeira_2.jpg");
        // Paths come back in page order, whether the page was kept or downloaded.
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), paginas);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(first.toPath()));
        assertArrayEquals(page(2), Files.readAllBytes(second.toPath()));
    }

    @Test
    public void getPaginasKeepsNoPageWhoseDownloadBreaks() throws Exception {
        serve("edicoes.snp", "Primeira,primeira_,2,01/01/2016");
        Context context = RuntimeEnvironment.getApplication();
        File second = new File(context.getFilesDir(), "primeira_2.jpg");
        // Requests now go to a server that cuts off primeira_2.jpg halfway.
        dropHalfwayThrough("primeira_2.jpg");

        FilesUtil.GetPaginas(context, FilesUtil.GetEdicoes().get(0));

        // The half-written page is not kept, so a later call sees it as missing.
        assertFalse(second.exists());

        // Calling useAsProxy again undoes dropHalfwayThrough's proxy port, so the next call gets
        // the whole page.
        server.useAsProxy();
        FilesUtil.GetPaginas(context, FilesUtil.GetEdicoes().get(0));

        assertArrayEquals(page(2), Files.readAllBytes(second.toPath()));
    }

    @Test
    public void editionListLinesCarryTheirPanels() throws Exception {
        // After title, prefix, page count and date comes a panel count, then four numbers (left,
        // top, right, bottom) per panel. Here 2 panels are (0,0,40,60) and (40.5,0,80,60). The
        // second line has no panel fields.
        serve("edicoes.snp", "Primeira,primeira_,1,01/01/2016,2,0,0,40,60,40.5,0,80,60", "Segunda,segunda_,1,01/02/2016");

        List<EdicaoBO> edicoes = FilesUtil.GetEdicoes();

        assertEquals(2, edicoes.get(0).QuantidadeQuadrinhos);
        assertEquals(40.5f, edicoes.get(0).CoordenadasQuadrinhos[1].left, 0f);
        assertEquals(60f, edicoes.get(0).CoordenadasQuadrinhos[1].bottom, 0f);
        assertEquals("Segunda", edicoes.get(1).Titulo);
        // A line without panel fields yields a count of 0 and a null coordinate array, not an
        // empty one.
        assertEquals(0, edicoes.get(1).QuantidadeQuadrinhos);
        assertNull(edicoes.get(1).CoordenadasQuadrinhos);
    }

    @Test
    public void hqListHoldsItsOneEdition() {
        List<HQ> list = HQBO.getHQList();

        // The list is built in, so it needs nothing served.
        assertEquals(1, list.size());
        assertEquals("Anarquia #1", list.get(0).getName());
        assertEquals("anarquia_1", list.get(0).getImagePrefix());
        assertEquals(26, list.get(0).getPages());
    }

    @Test
    public void networkIsConnectedOnlyWithAnActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NetworkUtil.isNetworkConnected(context));

        // Removing the active network is enough to make isNetworkConnected false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertFalse(NetworkUtil.isNetworkConnected(context));
    }

    @Test
    public void internetIsAvailableWhenItsHostNameResolves() {
        // src/test/resources/hosts maps the name to loopback.
        assertTrue(NetworkUtil.isInternetAvailable(Robolectric.buildActivity(Activity.class).get()));
    }
}
