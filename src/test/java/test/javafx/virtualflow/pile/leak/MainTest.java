/*
 * Starts JavaFX once, shows the window from Main and keeps its scene for two checks: the list
 * holds one entry per time zone, and the selection moves while the labels report sizes. Every node
 * read goes through onFx, so it runs on the FX thread.
 */
package test.javafx.virtualflow.pile.leak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the window through {@link Main} and checks the list and the monitor that runs over it.
 */
public class MainTest {

    private static Scene scene;

    @BeforeClass
    public static void start() throws Exception {
        // The FX thread completes this future; a failure in start surfaces from get as an
        // ExecutionException.
        CompletableFuture<Scene> shown = new CompletableFuture<>();
        // Platform.startup may run only once per JVM, hence a class-level setup.
        Platform.startup(() -> {
            try {
                Stage stage = new Stage();
                new Main().start(stage);
                shown.complete(stage.getScene());
            } catch (Exception e) {
                shown.completeExceptionally(e);
            }
        });
        scene = shown.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void listsEveryTimeZone() throws Exception {
        // Copies the items on the FX thread so the loop compares a snapshot.
        List<String> items = onFx(() -> new ArrayList<>(list().getItems()));
        String[] ids = TimeZone.getAvailableIDs();
        assertEquals(ids.length, items.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i] + " - " + TimeZone.getTimeZone(ids[i]).getDisplayName(), items.get(i));
        }
    }

    @Test
    public void monitorSelectsRowsAndShowsSizes() throws Exception {
        // Matches lines such as "items : 600", "piles : 3", "array : 12"; the item count must
        // equal the list size, the other two may be any digits.
        String pattern = "items : " + onFx(() -> list().getItems().size()) + "\npiles : \\d+\narray : \\d+";
        Integer first = null;
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            String labels = onFx(() -> text("#fxItems") + "\n" + text("#fxPile") + "\n" + text("#fxArray"));
            int selected = onFx(() -> list().getSelectionModel().getSelectedIndex());
            if (!labels.matches(pattern)) {
                continue;
            }
            // The first selection seen with matching labels is the baseline; a later, different
            // index passes the test.
            if (first == null) {
                first = selected;
            } else if (selected != first) {
                return;
            }
        }
        // After ten seconds, either the labels never matched or the selection never changed.
        assertTrue("labels never read " + pattern, first != null);
        throw new AssertionError("selection stayed at row " + first);
    }

    @SuppressWarnings("unchecked")
    private static ListView<String> list() {
        return (ListView<String>) scene.lookup("#fxList");
    }

    private static String text(String id) {
        return ((Label) scene.lookup(id)).getText();
    }

    /**
     * Blocks the calling thread up to ten seconds for the FX thread's result.
     */
    private static <T> T onFx(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<>(read);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
