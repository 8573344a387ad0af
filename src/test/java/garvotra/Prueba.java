package garvotra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import apifel.ServidorApi;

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
     * Como configurar, con la API REST en un puerto libre, donde inicia su sustituto; este acepta las
     * credenciales del config.properties del proyecto.
     */
    static HttpServer configurarConApi(String... extras) throws IOException {
        int puerto;
        try (ServerSocket libre = new ServerSocket(0)) {
            puerto = libre.getLocalPort();
        }
        List<String> lineas = new ArrayList<>(List.of("felTrans.apiAutenticacion=http://localhost:" + puerto + "/api/autenticacion",
                "felTrans.apiSubirJson=http://localhost:" + puerto + "/api/subirJson"));
        lineas.addAll(List.of(extras));
        configurar(lineas.toArray(new String[0]));

        Properties proyecto = new Properties();
        try (Reader entrada = Files.newBufferedReader(Paths.get("../../config.properties"))) {
            proyecto.load(entrada);
        }
        return ServidorApi.iniciar(proyecto.getProperty("felTrans.tokenEmpresa"), proyecto.getProperty("felTrans.tokenPassword"));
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

    // Los reportes y las copias -OL estan en el juego de caracteres de la plataforma
    static String leer(String ruta) throws IOException {
        return Files.readString(Paths.get(ruta), Charset.defaultCharset());
    }

    // El CUFE del reporte de un envio
    static String cufe(String ruta) throws IOException {
        Matcher encontrado = Pattern.compile("Cufe: (\\S+)").matcher(leer(ruta));
        if (!encontrado.find()) {
            throw new AssertionError("Sin CUFE en " + ruta);
        }
        return encontrado.group(1);
    }

    // El unico reporte de ProcesarTxt, Rs-<yyyyMMdd-HHmmss>.txt
    static String reporteDirectorio() throws IOException {
        File[] reportes = new File("datos/resultados").listFiles((dir, nombre) -> nombre.matches("Rs-\\d{8}-\\d{6}\\.txt"));
        if (reportes.length != 1) {
            throw new AssertionError(reportes.length + " reportes de ProcesarTxt");
        }
        return leer(reportes[0].getPath());
    }

    /**
     * Escribe datos/origen/<nombre>.txt, el documento numero de la sucursal 0001, punto 001, en el
     * juego de caracteres de la plataforma.
     */
    static void escribirTxt(String nombre, String numero) throws IOException {
        Files.writeString(Paths.get("datos/origen/" + nombre + ".txt"), "E01|0001|001|01|01|" + numero + "|2026-12-01|\n"
                + "I01|1|Servicio de instalación|1.00|100.00|\n"
                + "L01|Cliente Ejemplo, S.A.|107.00||\n", Charset.defaultCharset());
    }
}
