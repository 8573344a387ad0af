/*
 * Tests the offline commands against one API server started for the whole class.
 * ProcesarTxtOffLine and ProcesarTxtOffLineGen both move the TXT to datos/destino and report a
 * CUFE; the first leaves an -OL copy that ProcesarTxt sends later, the second leaves an encrypted
 * Json that SubirJsonOffLineGen uploads. Each test uses its own file name and document number.
 */
package garvotra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class OffLineTest {

    private static HttpServer servidor;

    @BeforeAll
    static void iniciarApi() throws Exception {
        servidor = Prueba.configurarConApi();
    }

    @AfterAll
    static void detenerApi() {
        servidor.stop(0);
    }

    @Test
    void procesarTxtOffLineYLuegoSuCopia() throws Exception {
        Prueba.escribirTxt("OFF1", "0000000701");
        // Termina en una linea vacia
        Files.writeString(Paths.get("datos/origen/OFF1.txt"), "\n", StandardOpenOption.APPEND);
        Prueba.ejecutar("ProcesarTxtOffLine", "OFF1");
        String cufe = Prueba.cufe("datos/resultados/Rs-OFF1.txt");
        assertTrue(new File("datos/destino/OFF1.txt").exists());
        // The copy fills the empty fourth field of L01 with the CUFE: "L01|Cliente Ejemplo,
        // S.A.|107.00||" becomes "L01|Cliente Ejemplo, S.A.|107.00|<cufe>|".
        assertTrue(Prueba.leer("datos/origen/OFF1-OL.txt").contains("\nL01|Cliente Ejemplo, S.A.|107.00|" + cufe + "|"));
        // Aun no esta aceptado
        Prueba.ejecutar("ConsultaDocumentos", "0001", "001", "01", "01", "0000000701");
        assertTrue(Prueba.leer("datos/consultaDocumentos/0001-001-01-01-0000000701.txt").contains("Codigo: 404"));

        // ProcesarTxt sends the TXT files in datos/origen, here the -OL copy, and its report must
        // show the same CUFE that was given offline.
        Prueba.ejecutar("ProcesarTxt");
        String reporte = Prueba.reporteDirectorio();
        assertTrue(reporte.contains("Archivo: OFF1-OL.txt se proceso sin errores\nRespuesta: 200  Documento autorizado\nCufe: " + cufe), reporte);
        assertTrue(new File("datos/destino/OFF1-OL.txt").exists());
    }

    @Test
    void procesarTxtOffLineGen() throws Exception {
        Prueba.escribirTxt("OFF2", "0000000702");
        Prueba.ejecutar("ProcesarTxtOffLineGen", "OFF2");
        String cufe = Prueba.cufe("datos/resultados/Rs-OFF2.txt");
        assertTrue(new File("datos/destino/OFF2.txt").exists());

        // The Json is stored AES-encrypted in Base64, so it is decrypted with Encrypt before its
        // fields are read.
        String json = new Encrypt().getAESDecrypt(Prueba.leer("datos/origenSubirOffLine/OFF2.json"));
        JSONObject documento = (JSONObject) new JSONParser().parse(json);
        assertEquals(cufe, documento.get("cufe"));
        assertEquals("0000000702", documento.get("numeroDocumentoFiscal"));
    }

    @Test
    void subirJsonOffLineGen() throws Exception {
        Prueba.escribirTxt("OFF3", "0000000703");
        Prueba.ejecutar("ProcesarTxtOffLineGen", "OFF3");
        Prueba.ejecutar("SubirJsonOffLineGen", "OFF3");
        String reporte = Prueba.leer("datos/resultadosSubirOffLine/Rs-OFF3.txt");
        assertTrue(reporte.contains("Response Token recibido"), reporte);
        // 0260 is the code the API answers for an accepted document.
        assertTrue(reporte.contains("Respuesta: 0260"), reporte);
        assertTrue(Pattern.compile("NroProtAutorizacion: \\d+").matcher(reporte).find(), reporte);
        assertTrue(new File("datos/destinoSubirOffLine/OFF3.json").exists());

        // Una segunda subida del mismo Json se rechaza, y el Json se queda en el origen
        Files.move(Paths.get("datos/destinoSubirOffLine/OFF3.json"), Paths.get("datos/origenSubirOffLine/OFF3.json"));
        // The API answers a repeated document with its 409 prefixed by 0, so the report shows
        // 0409.
        Prueba.ejecutar("SubirJsonOffLineGen", "OFF3");
        reporte = Prueba.leer("datos/resultadosSubirOffLine/Rs-OFF3.txt");
        assertTrue(reporte.contains("Archivo: OFF3.json se proceso con errores\nRespuesta: 0409"), reporte);
        assertTrue(new File("datos/origenSubirOffLine/OFF3.json").exists());
    }
}
