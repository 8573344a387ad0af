/*
 * Opens the configuration window through the Configuracion command, types a new value into one
 * field, presses Guardar, and checks that config.properties holds the edited value while another
 * line is written back unchanged.
 */
package garvotra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Abre la ventana real; necesita una pantalla (xvfb-run en .ci/run).
 */
class ConfiguracionTest {

    /**
     * Depth-first search for a label or button whose text equals texto exactly; returns the first
     * match in component order, or null.
     */
    private static Component buscar(Container contenedor, String texto) {
        for (Component componente : contenedor.getComponents()) {
            if (componente instanceof JLabel && texto.equals(((JLabel) componente).getText())
                    || componente instanceof JButton && texto.equals(((JButton) componente).getText())) {
                return componente;
            }
            if (componente instanceof Container) {
                Component encontrado = buscar((Container) componente, texto);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }

    @Test
    void guardaUnValorEditado() throws Exception {
        Prueba.configurar();
        Prueba.ejecutar("Configuracion");

        Configuracion ventana = null;
        // The visibility check skips Configuracion frames that exist but are not shown.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof Configuracion && frame.isVisible()) {
                ventana = (Configuracion) frame;
            }
        }
        assertTrue(ventana != null && "Configuracion".equals(ventana.getTitle()));

        Configuracion abierta = ventana;
        // The field is changed and the click is made on the event dispatch thread, and
        // invokeAndWait returns only after the save has run, so the file is read afterwards.
        SwingUtilities.invokeAndWait(() -> {
            // Configuracion links each key label to its field with setLabelFor, which getLabelFor
            // returns here.
            JLabel etiqueta = (JLabel) buscar(abierta.getContentPane(), "felTrans.stub.licencia");
            ((JTextField) etiqueta.getLabelFor()).setText("Licencia editada");
            ((JButton) buscar(abierta.getContentPane(), "Guardar")).doClick();
            abierta.dispose();
        });

        String config = Prueba.leer("config.properties");
        assertTrue(config.contains("\nfelTrans.stub.licencia=Licencia editada\n"), config);
        assertTrue(config.contains("\nfelTrans.directorioOrigen=datos/origen\n"), config);
    }
}
