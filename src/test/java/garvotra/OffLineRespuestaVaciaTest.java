/*
 * Checks that an upload answered with 200 but with an empty gResProc list counts as a file with
 * errors and leaves its Json in the origin directory.
 */
package garvotra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class OffLineRespuestaVaciaTest {

    // La subida responde 200, pero sin resultados en gResProc
    @Test
    void subirJsonSinResultados() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress for the config
        // line below.
        HttpServer vacia = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        vacia.createContext("/api/subirJson", intercambio -> {
            byte[] cuerpo = "{\"gInfProt\":{\"dProtAut\":\"1\",\"gResProc\":[]}}".getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before the response is sent.
            intercambio.getRequestBody().readAllBytes();
            intercambio.sendResponseHeaders(200, cuerpo.length);
            intercambio.getResponseBody().write(cuerpo);
            intercambio.close();
        });
        vacia.start();
        // The extra line points only the upload at this server; authentication still goes to the
        // server configurarConApi starts, because extra lines come after the ones it adds.
        HttpServer servidor = Prueba.configurarConApi("felTrans.apiSubirJson=http://localhost:" + vacia.getAddress().getPort() + "/api/subirJson");
        try {
            Prueba.escribirTxt("OFF5", "0000000705");
            Prueba.ejecutar("ProcesarTxtOffLineGen", "OFF5");
            Prueba.ejecutar("SubirJsonOffLineGen", "OFF5");
            String reporte = Prueba.leer("datos/resultadosSubirOffLine/Rs-OFF5.txt");
            assertTrue(reporte.contains("Archivo: OFF5.json se proceso con errores"), reporte);
            assertTrue(reporte.contains("Se procesaron 1 archivos Json, 0 sin errores y 1 con errores"), reporte);
            assertTrue(new File("datos/origenSubirOffLine/OFF5.json").exists());
        } finally {
            // Both servers are stopped in finally so their ports are freed even when an assertion
            // fails.
            servidor.stop(0);
            vacia.stop(0);
        }
    }
}
