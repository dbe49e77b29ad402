/*
 * Launches JavaFX, then builds the window from a layout file and shows it on the given stage.
 */
package test.javafx.virtualflow.pile.leak;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the window whose view is served by {@link Controller}.
 */
public class Main extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        // getResource resolves Main.fxml relative to this class's package, so the file must sit
        // beside it.
        Parent root = FXMLLoader.load(Main.class.getResource("Main.fxml"));
        stage.setScene(new Scene(root));
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
