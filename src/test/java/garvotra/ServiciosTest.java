/*
 * Tests the general commands, the provider check and AES decryption, all sharing one datos/
 * directory set up once for the class. Each test writes TXT files with its own names and document
 * numbers, and files that fail stay in datos/origen, so procesarTxtDelDirectorio empties that
 * directory before processing it. Results are read from the report files the commands write, and
 * foliosDisponibles also compares one with the console output.
 */
package garvotra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tf_pa_transmisionFel.PropertyGetter;

class ServiciosTest {

    @BeforeAll
    static void configurar() throws Exception {
        Prueba.configurar();
    }

    /**
     * Runs FoliosRestantes, checks that its console output equals its report file and that the
     * code is 200, and returns the number after "Folios Disponible Ciclo: ".
     */
    private static int foliosDisponibles() throws Exception {
        String consola = Prueba.ejecutar("FoliosRestantes");
        String reporte = Prueba.leer("datos/foliosRestantes/FoliosRestantes.txt");
        assertEquals(consola, reporte);
        Matcher disponibles = Pattern.compile("Folios Disponible Ciclo: (\\d+)").matcher(reporte);
        assertTrue(disponibles.find(), reporte);
        assertTrue(reporte.contains("Codigo: 200"), reporte);
        return Integer.parseInt(disponibles.group(1));
    }

    @Test
    void version() {
        String consola = Prueba.ejecutar("-version");
        assertTrue(consola.contains("Version app. Pa_usoServicios: V-1.0.0.6"), consola);
        assertTrue(consola.contains("Version lib. Tf_Pa_TransmisionFel: sustituto"), consola);
        assertTrue(consola.contains("Version lib. Tf_Pa_UsoPosterior  : sustituto"), consola);
    }

    @Test
    void foliosRestantesBajanAlEnviar() throws Exception {
        // The counts taken before and after one send must differ by exactly one.
        int antes = foliosDisponibles();
        Prueba.escribirTxt("FOLIO", "0000000900");
        Prueba.ejecutar("ProcesarTxtInd", "FOLIO");
        assertEquals(antes - 1, foliosDisponibles());
    }

    @Test
    void procesarTxtDelDirectorio() throws Exception {
        // Other tests leave files in datos/origen, and ProcesarTxt takes every file there, which
        // would change the counts checked below.
        for (File archivo : new File("datos/origen").listFiles()) {
            archivo.delete();
        }
        Prueba.escribirTxt("DIR1", "0000000101");
        Prueba.escribirTxt("DIR2", "0000000102");
        // DIR3 has no E01 line, so it is the one file with errors.
        Files.writeString(new File("datos/origen/DIR3.txt").toPath(), "L01|sin cabecera||\n");

        Prueba.ejecutar("ProcesarTxt");

        String reporte = Prueba.reporteDirectorio();
        assertTrue(reporte.contains("Se procesaron 3 archivos TXT, 2 sin errores y 1 con errores"), reporte);
        assertTrue(new File("datos/destino/DIR1.txt").exists() && new File("datos/destino/DIR2.txt").exists());
        // A file with errors stays in datos/origen and does not reach datos/destino.
        assertTrue(new File("datos/origen/DIR3.txt").exists());
        assertFalse(new File("datos/destino/DIR3.txt").exists());
    }

    @Test
    void procesarTxtIndividual() throws Exception {
        Prueba.escribirTxt("IND", "0000000201");
        Prueba.ejecutar("ProcesarTxtInd", "IND");
        String reporte = Prueba.leer("datos/resultados/Rs-IND.txt");
        assertTrue(reporte.contains("Archivo: IND.txt se proceso sin errores"), reporte);
        assertTrue(reporte.contains("Cufe: FE"), reporte);
        assertTrue(reporte.contains("Se procesaron 1 archivos TXT, 1 sin errores y 0 con errores"), reporte);
        assertTrue(new File("datos/destino/IND.txt").exists());

        // A name with no file still writes a report, which carries the error.
        Prueba.ejecutar("ProcesarTxtInd", "NOEXISTE");
        reporte = Prueba.leer("datos/resultados/Rs-NOEXISTE.txt");
        assertTrue(reporte.contains("ERROR: El Nombre del archivo a procesar no Existe"), reporte);
    }

    @Test
    void txtRechazados() throws Exception {
        Prueba.escribirTxt("DUP1", "0000000301");
        // DUP2 repeats the number of DUP1, which is sent first, so DUP2 is refused with 409.
        Prueba.escribirTxt("DUP2", "0000000301");
        Files.writeString(new File("datos/origen/SINL01.txt").toPath(), "E01|0001|001|01|01|0000000302|2026-12-01|\n");
        Files.writeString(new File("datos/origen/SINE01.txt").toPath(), "L01|sin cabecera||\n");
        Prueba.ejecutar("ProcesarTxtInd", "DUP1");

        // Each case pairs a file name with the text its report must hold; every one fails, gives a
        // summary of 0 without errors and 1 with errors, and stays in datos/origen.
        String[][] casos = {{"DUP2", "ERROR: 409"}, {"SINL01", "ERROR: 400  Falta la linea L01"},
            {"SINE01", "ERROR: 400  Falta la linea E01"}};
        for (String[] caso : casos) {
            Prueba.ejecutar("ProcesarTxtInd", caso[0]);
            String reporte = Prueba.leer("datos/resultados/Rs-" + caso[0] + ".txt");
            assertTrue(reporte.contains(caso[1]), reporte);
            assertTrue(reporte.contains("0 sin errores y 1 con errores"), reporte);
            assertTrue(new File("datos/origen/" + caso[0] + ".txt").exists());
        }
    }

    @Test
    void comandoDesconocido() {
        assertTrue(Prueba.ejecutar("Desconocido").contains("Servicio no habilitado"));
    }

    @Test
    void faltanParametros() {
        // With too few arguments, including none, the command throws
        // ArrayIndexOutOfBoundsException, which passes out of ejecutar after its finally restores
        // System.out.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Prueba.ejecutar("ConsultaDocumentos", "0001"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Prueba.ejecutar());
    }

    @Test
    void proveedorValido() {
        Encrypt encrypt = new Encrypt();
        // Only hka and ebi are accepted.
        assertTrue(encrypt.getValidWsdl("hka"));
        assertTrue(encrypt.getValidWsdl("ebi"));
        assertFalse(encrypt.getValidWsdl("nnn"));
    }

    @Test
    void descifradoAES() throws Exception {
        // Encrypts with the same key property and the same AES/ECB/PKCS5Padding transformation
        // that getAESDecrypt uses, so the result must decrypt back to the input.
        byte[] clave = PropertyGetter.getInstance().getProperty("felTrans.claveAES").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clave, "AES"));
        String cifrado = Base64.getEncoder().encodeToString(cipher.doFinal("{\"cufe\":\"ñandú\"}".getBytes(StandardCharsets.UTF_8)));

        Encrypt encrypt = new Encrypt();
        // The non-ASCII characters check that the decrypted bytes are read as UTF-8.
        assertEquals("{\"cufe\":\"ñandú\"}", encrypt.getAESDecrypt(cifrado));
        // "null" decodes as Base64 to three bytes, not a whole AES block, so decryption fails and
        // getAESDecrypt returns an empty string.
        assertEquals("", encrypt.getAESDecrypt("null"));
    }
}
