/*
 * Fills a ListView with one entry per available time zone, then reads its VirtualFlow, that flow's
 * pile list and the pile's inner array by reflection. A daemon thread then posts work to the FX
 * thread every 50 ms: it scrolls to and selects a random row, and shows the item, pile and array
 * sizes in three labels. Only Platform.runLater hands work from that thread to the UI.
 */
package test.javafx.virtualflow.pile.leak;

import javafx.scene.control.skin.VirtualFlow;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class Controller implements Initializable {

    public ListView<String> fxList;
    public Label fxItems;
    public Label fxPile;
    public Label fxArray;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        try {

            List<TimeZone> timeZones = Stream.of(TimeZone.getAvailableIDs())
                .map(TimeZone::getTimeZone)
                .collect(Collectors.toList());

            // Each item reads as the zone ID, a dash, then its display name in the default locale.
            fxList.getItems().addAll(
                timeZones.stream()
                    .map(x -> x.getID() + " - " + x.getDisplayName())
                    .collect(Collectors.toList())
            );

            // Reflective access to the skin internals so the pile and its backing array can be observed
            Field getVirtualFlow = Parent.class.getDeclaredField("top");
            getVirtualFlow.setAccessible(true);

            Field getPile = VirtualFlow.class.getDeclaredField("pile");
            getPile.setAccessible(true);

            // The field is looked up on the declared type of pile, not on the runtime class of its
            // value.
            Field getArray = getPile.getType().getDeclaredField("array");
            getArray.setAccessible(true);

            Random random = new Random();

            // The reflected field can still be null when initialize runs, so the thread polls
            // every 10 ms until it is set.
            Thread thread = new Thread(() -> {

                try {

                    VirtualFlow virtualFlow;

                    // Wait until the skin has created its VirtualFlow
                    do {
                        Thread.sleep(10);
                        virtualFlow = (VirtualFlow) getVirtualFlow.get(fxList);
                    } while (virtualFlow == null);

                    List pile = (List) getPile.get(virtualFlow);
                    ArrayList array = (ArrayList) getArray.get(pile);

                    while (true) {
                        Thread.sleep(50);
                        // The index ranges from 0 to size minus one; an empty list makes nextInt
                        // throw, which ends the thread through the catch below.
                        int index = random.nextInt(fxList.getItems().size());
                        // Control and label changes must run on the FX application thread.
                        Platform.runLater(() -> {
                            fxList.scrollTo(index);
                            fxList.getSelectionModel().select(index);
                            fxItems.setText("items : " + fxList.getItems().size());
                            fxPile.setText("piles : " + pile.size());
                            fxArray.setText("array : " + array.size());
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            // As a daemon, the endless loop does not keep the JVM alive after the UI exits.
            thread.setDaemon(true);
            thread.start();

        } catch (Exception e) {
            // A missing or inaccessible field is rethrown unchecked, so initialization fails.
            throw new RuntimeException(e);
        }

    }
}
