/*
 * Checks the document commands against three documents sent once for the whole class. The setup
 * writes and sends documents 0000000501 to 0000000503 and keeps the CUFE from the report of 501;
 * each test then runs a command through documento, which builds the arguments and reads the report
 * the command leaves under datos/. Document 501 is used by the query, mail, PDF and XML tests, 502
 * is annulled only in anularDocumentos and 503 is used only in rechazos, so each annulment touches
 * only the document its own test checks.
 */
package garvotra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class DocumentosTest {

    /**
     * CUFE of document 0000000501, read from the Rs- report its send wrote; the mail tracking, PDF
     * and XML tests look for it.
     */
    private static String cufe;

    @BeforeAll
    static void enviarDocumentos() throws Exception {
        Prueba.configurar();
        for (String numero : new String[] {"0000000501", "0000000502", "0000000503"}) {
            Prueba.escribirTxt("DOC" + numero, numero);
            Prueba.ejecutar("ProcesarTxtInd", "DOC" + numero);
        }
        cufe = Prueba.cufe("datos/resultados/Rs-DOC0000000501.txt");
    }

    /**
     * Corre el comando sobre el documento numero de la sucursal 0001, punto 001, y devuelve su reporte.
     */
    private static String documento(String comando, String directorio, String numero, String... extra) throws Exception {
        // For example documento("ConsultaDocumentos", "consultaDocumentos", "0000000501") runs
        // ConsultaDocumentos 0001 001 01 01 0000000501 and reads
        // datos/consultaDocumentos/0001-001-01-01-0000000501.txt; extra arguments go after the
        // number.
        List<String> args = new ArrayList<>(List.of(comando, "0001", "001", "01", "01", numero));
        args.addAll(List.of(extra));
        Prueba.ejecutar(args.toArray(new String[0]));
        return Prueba.leer("datos/" + directorio + "/0001-001-01-01-" + numero + ".txt");
    }

    @Test
    void consultaDocumentos() throws Exception {
        String reporte = documento("ConsultaDocumentos", "consultaDocumentos", "0000000501");
        assertTrue(reporte.contains("Codigo: 200"), reporte);
        assertTrue(reporte.contains("Estado Documento: Autorizado"), reporte);
        // The date is the one in the E01 line that escribirTxt wrote.
        assertTrue(reporte.contains("Fecha Emision: 2026-12-01"), reporte);
    }

    @Test
    void anularDocumentos() throws Exception {
        String reporte = documento("AnularDocumentos", "anularDocumentos", "0000000502", "Error en el monto");
        assertTrue(reporte.contains("Codigo: 200"), reporte);
        // The annulment is checked through a later query, which shows the new state and the text
        // given as the extra argument.
        reporte = documento("ConsultaDocumentos", "consultaDocumentos", "0000000502");
        assertTrue(reporte.contains("Estado Documento: Anulado"), reporte);
        assertTrue(reporte.contains("Error en el monto"), reporte);
    }

    @Test
    void envioYRastreoDeCorreos() throws Exception {
        assertTrue(documento("EnvioCorreo", "envioCorreo", "0000000501", "uno@ejemplo.com").contains("Codigo: 200"));
        assertTrue(documento("EnvioCorreo", "envioCorreo", "0000000501", "dos@ejemplo.com").contains("Codigo: 200"));

        // RastreoCorreos takes the CUFE instead of the document fields and names its report after
        // it; both addresses appear, numbered from 0 in the order they were sent.
        Prueba.ejecutar("RastreoCorreos", cufe);
        String reporte = Prueba.leer("datos/rastreoCorreos/" + cufe + ".txt");
        assertTrue(reporte.contains("### 0 - Correo: uno@ejemplo.com"), reporte);
        assertTrue(reporte.contains("### 1 - Correo: dos@ejemplo.com"), reporte);
        assertTrue(reporte.contains("###   - Estado: Enviado"), reporte);
    }

    @Test
    void consultarRuc() throws Exception {
        Prueba.ejecutar("ConsultarRuc", "155000001-2-2020", "2");
        String reporte = Prueba.leer("datos/consultarRuc/155000001-2-2020-2.txt");
        assertTrue(reporte.contains("Dv: 41"), reporte);
        assertTrue(reporte.contains("Razon Social: Comercial Ejemplo, S.A."), reporte);

        // The same RUC with 1 instead of 2 as second argument gives 404, and the report then has
        // no Dv line.
        Prueba.ejecutar("ConsultarRuc", "155000001-2-2020", "1");
        reporte = Prueba.leer("datos/consultarRuc/155000001-2-2020-1.txt");
        assertTrue(reporte.contains("Codigo: 404"), reporte);
        assertFalse(reporte.contains("Dv:"), reporte);
    }

    @Test
    void descargarPDF() throws Exception {
        String reporte = documento("DescargarPDF", "pdf", "0000000501");
        assertTrue(reporte.contains("Guardado en: "), reporte);
        try (PDDocument pdf = Loader.loadPDF(new File("datos/pdf/0001-001-01-01-0000000501.pdf"))) {
            String texto = new PDFTextStripper().getText(pdf);
            // The PDF text holds the CUFE and the L01 line exactly as escribirTxt wrote it.
            assertTrue(texto.contains(cufe), texto);
            assertTrue(texto.contains("L01|Cliente Ejemplo, S.A.|107.00||"), texto);
        }
    }

    @Test
    void descargarXML() throws Exception {
        String reporte = documento("DescargarXML", "xml", "0000000501");
        assertTrue(reporte.contains("Guardado en: "), reporte);
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("datos/xml/0001-001-01-01-0000000501.xml"));
        assertEquals(cufe, xml.getElementsByTagName("cufe").item(0).getTextContent());
        // The three linea elements are the three lines escribirTxt writes, so item 1 is the I01
        // line, accented character included.
        assertEquals(3, xml.getElementsByTagName("linea").getLength());
        assertEquals("I01|1|Servicio de instalación|1.00|100.00|", xml.getElementsByTagName("linea").item(1).getTextContent());
    }

    @Test
    void rechazos() throws Exception {
        // Number 0000000999 was never sent.
        String reporte = documento("DescargarPDF", "pdf", "0000000999");
        assertTrue(reporte.contains("No Existe Documento con los parametros indicados"), reporte);
        assertTrue(documento("AnularDocumentos", "anularDocumentos", "0000000503", " ").contains("Codigo: 400"));
        // Order matters: after the blank text is refused with 400, the first Duplicado annulment
        // succeeds and the same request repeated gives 409.
        assertTrue(documento("AnularDocumentos", "anularDocumentos", "0000000503", "Duplicado").contains("Codigo: 200"));
        assertTrue(documento("AnularDocumentos", "anularDocumentos", "0000000503", "Duplicado").contains("Codigo: 409"));
        // A mail address without @ is refused with 400.
        assertTrue(documento("EnvioCorreo", "envioCorreo", "0000000503", "sin-arroba").contains("Codigo: 400"));
    }
}
