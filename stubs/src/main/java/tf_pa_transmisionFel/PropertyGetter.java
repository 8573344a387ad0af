/*
 * Sustituto (stand-in) de tf_pa_transmisionFel.PropertyGetter, de la libreria externa
 * tf_pa_transmisionFel, que no se puede obtener aqui. Lee config.properties del directorio de
 * trabajo una sola vez.
 */
package tf_pa_transmisionFel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PropertyGetter {

    private static PropertyGetter instancia;
    private final Properties propiedades = new Properties();

    private PropertyGetter() {
        try (FileInputStream archivo = new FileInputStream("config.properties")) {
            propiedades.load(archivo);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized PropertyGetter getInstance() {
        if (instancia == null) {
            instancia = new PropertyGetter();
        }
        return instancia;
    }

    public String getProperty(String clave) {
        return propiedades.getProperty(clave);
    }
}
