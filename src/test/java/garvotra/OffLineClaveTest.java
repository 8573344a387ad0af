/*
 * Runs the offline upload with a wrong felTrans.tokenPassword added to the copied config while the
 * API server accepts only the project's credentials, so authentication gets 401, the report shows
 * the token failure and the Json stays in the origin directory.
 */
package garvotra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class OffLineClaveTest {

    @Test
    void subirJsonConClaveIncorrecta() throws Exception {
        HttpServer servidor = Prueba.configurarConApi("felTrans.tokenPassword=incorrecta");
        try {
            Prueba.escribirTxt("OFF4", "0000000704");
            Prueba.ejecutar("ProcesarTxtOffLineGen", "OFF4");
            Prueba.ejecutar("SubirJsonOffLineGen", "OFF4");
            String reporte = Prueba.leer("datos/resultadosSubirOffLine/Rs-OFF4.txt");
            assertTrue(reporte.contains("Response Token Fallo"), reporte);
            assertTrue(reporte.contains("ERROR: 401"), reporte);
            assertTrue(new File("datos/origenSubirOffLine/OFF4.json").exists());
        } finally {
            servidor.stop(0);
        }
    }
}
