package garvotra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Ayudas de las pruebas. Cada clase de prueba corre en su propia JVM en target/prueba, con un
 * config.properties copiado del proyecto cuyos directorios van bajo datos/ en lugar de fel/.
 */
final class Prueba {

    private Prueba() {
    }

    /**
     * Borra datos/ y escribe config.properties; las lineas extra cambian valores de la copia.
     */
    static void configurar(String... extras) throws IOException {
        if (new File("datos").exists()) {
            try (Stream<Path> rutas = Files.walk(Paths.get("datos"))) {
                rutas.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        String config = Files.readString(Paths.get("../../config.properties")).replace("=fel/", "=datos/");
        Files.writeString(Paths.get("config.properties"), config + String.join("\n", extras) + "\n");
        new File("datos/origen").mkdirs();
    }

    /**
     * Corre un comando como lo hace UsoServicios y devuelve lo que muestra en la consola.
     */
    static String ejecutar(String... args) {
        PrintStream consola = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            new Servicios(args);
        } finally {
            System.setOut(consola);
        }
        return salida.toString();
    }

    static String leer(String ruta) throws IOException {
        return Files.readString(Paths.get(ruta));
    }

    /**
     * Escribe datos/origen/<nombre>.txt, el documento numero de la sucursal 0001, punto 001.
     */
    static void escribirTxt(String nombre, String numero) throws IOException {
        Files.writeString(Paths.get("datos/origen/" + nombre + ".txt"), "E01|0001|001|01|01|" + numero + "|2026-12-01|\n"
                + "I01|1|Servicio de instalacion|1.00|100.00|\n"
                + "L01|Cliente Ejemplo, S.A.|107.00||\n");
    }
}
