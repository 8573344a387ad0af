/*
 * Builds a Swing form from config.properties: the constructor reads the file's lines once, adds a
 * label and a text field for each key=value line, and remembers each field by the index of its
 * line. Pressing Guardar puts each field's text back after the first '=' of its own line and
 * rewrites the whole file, so comments, blank lines and lines without a field are written as they
 * were read.
 */
package garvotra;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Ventana que muestra cada valor de config.properties en un campo con su clave, y que con el boton
 * Guardar escribe los valores editados en ese archivo. Cerrarla termina el programa.
 */
public class Configuracion extends JFrame {

    private final Path archivo = Paths.get("config.properties");
    /**
     * Read once by the constructor; guardar replaces edited entries in place, so a second save
     * starts from the lines already edited.
     */
    private final List<String> lineas;
    // Campo de texto de cada linea clave=valor, por su numero de linea
    private final Map<Integer, JTextField> campos = new LinkedHashMap<>();

    public Configuracion() throws IOException {
        super("Configuracion");
        // ISO-8859-1 maps every byte to a character, so reading cannot fail on bytes that are
        // invalid in another charset, and writing back with the same charset keeps them.
        lineas = Files.readAllLines(archivo, StandardCharsets.ISO_8859_1);

        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        for (int i = 0; i < lineas.size(); i++) {
            String linea = lineas.get(i).trim();
            int igual = linea.indexOf('=');
            // Los comentarios empiezan con # o !
            if (igual > 0 && !linea.startsWith("#") && !linea.startsWith("!")) {
                JLabel etiqueta = new JLabel(linea.substring(0, igual).trim());
                JTextField campo = new JTextField(linea.substring(igual + 1).trim(), 40);
                etiqueta.setLabelFor(campo);
                panel.add(etiqueta);
                panel.add(campo);
                campos.put(i, campo);
            }
        }

        JButton guardar = new JButton("Guardar");
        guardar.addActionListener(e -> guardar());

        add(new JScrollPane(panel), BorderLayout.CENTER);
        add(guardar, BorderLayout.SOUTH);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    private void guardar() {
        for (Map.Entry<Integer, JTextField> campo : campos.entrySet()) {
            String linea = lineas.get(campo.getKey());
            // Keeps the original untrimmed line up to and including its first '=': "  clave =
            // viejo" with field text "nuevo" becomes "  clave =nuevo".
            lineas.set(campo.getKey(), linea.substring(0, linea.indexOf('=') + 1) + campo.getValue().getText());
        }
        try {
            Files.write(archivo, lineas, StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.toString(), "Configuracion", JOptionPane.ERROR_MESSAGE);
        }
    }
}
