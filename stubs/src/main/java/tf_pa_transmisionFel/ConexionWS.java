/*
 * Sustituto (stand-in) de tf_pa_transmisionFel.ConexionWS, de la libreria externa
 * tf_pa_transmisionFel, y del servicio web de facturacion electronica que hay detras de ella; ni
 * una ni otro se pueden obtener aqui. Guarda cada documento que acepta en la carpeta
 * felTrans.stub.directorioServicio de config.properties, un archivo .properties por documento, para
 * que un comando posterior (otro proceso) lo encuentre.
 *
 * Formato del TXT que lee, propio de este sustituto (campos separados por "|"):
 *   E01|codigoSucursalEmisor|puntoFacturacionFiscal|tipoDocumento|tipoEmision|numeroDocumentoFiscal|fechaEmision|
 *   L01|...|cufe|   el ultimo campo va vacio ("||"), o con el CUFE en una copia -OL
 */
package tf_pa_transmisionFel;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import org.datacontract.schemas._2004._07.services.ConsultarRucDVRequest;
import org.datacontract.schemas._2004._07.services.DatosDocumento;

public class ConexionWS {

    // Nombres de los cinco campos que nombran un documento, en el orden de la linea E01
    static final String[] CAMPOS = {"codigoSucursalEmisor", "puntoFacturacionFiscal", "tipoDocumento",
        "tipoEmision", "numeroDocumentoFiscal"};
    private static final String AUTORIZADO = "Autorizado";

    private final File dirServicio = new File(PropertyGetter.getInstance().getProperty("felTrans.stub.directorioServicio"));

    public String getVersionLib() {
        return "sustituto (stand-in) de Tf_Pa_TransmisionFel, sin servicio real";
    }

    public Respuesta consultarFolios() {
        int totales = Integer.parseInt(PropertyGetter.getInstance().getProperty("felTrans.stub.foliosTotalesCiclo"));

        Respuesta respuesta = new Respuesta("200", "Consulta de folios realizada");
        respuesta.foliosTotalesCiclo = totales;
        respuesta.foliosDisponibleCiclo = totales - documentos().size();
        respuesta.fechaCiclo = new SimpleDateFormat("yyyy-MM").format(new Date());
        respuesta.licencia = PropertyGetter.getInstance().getProperty("felTrans.stub.licencia");
        return respuesta;
    }

    public Respuesta enviarFacturaTXT(File documentoTXT) throws IOException {
        return recibirDocumento(Files.readAllLines(documentoTXT.toPath(), Charset.defaultCharset()), true);
    }

    /**
     * Revisa las lineas de un TXT y, si estan bien, responde "200" con su CUFE, su QR y un numero de
     * protocolo. Con guardar, el documento queda aceptado en la carpeta del servicio.
     */
    Respuesta recibirDocumento(List<String> lineas, boolean guardar) throws IOException {
        String[] campos = null;
        String lineaL01 = null;
        for (String linea : lineas) {
            if (linea.startsWith("E01|") && linea.split("\\|", -1).length >= 8) {
                campos = linea.split("\\|", -1);
            }
            if (linea.matches("L01\\|.*\\|")) {
                lineaL01 = linea;
            }
        }
        if (campos == null) {
            return new Respuesta("400", "Falta la linea E01 con los campos del documento y su fecha de emision");
        }
        if (lineaL01 == null) {
            return new Respuesta("400", "Falta la linea L01 terminada en |");
        }
        File archivo = archivoDocumento(Arrays.copyOfRange(campos, 1, 6));
        if (archivo.exists()) {
            return new Respuesta("409", "El documento " + archivo.getName().replace(".properties", "") + " ya fue recibido");
        }

        // El CUFE de una copia -OL viene en el ultimo campo de la linea L01; si no, se calcula
        String cufe = lineaL01.substring(lineaL01.lastIndexOf('|', lineaL01.length() - 2) + 1, lineaL01.length() - 1);
        if (cufe.isEmpty()) {
            cufe = "FE" + String.join("", Arrays.copyOfRange(campos, 1, 6)) + huella(String.join("\n", lineas));
        }
        Date ahora = new Date();

        Respuesta respuesta = new Respuesta("200", "Documento autorizado");
        respuesta.cufe = cufe;
        respuesta.nroProtAutorizacion = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(ahora);
        respuesta.qr = "cufe=" + cufe + "&nroProtocolo=" + respuesta.nroProtAutorizacion;

        if (guardar) {
            Properties documento = new Properties();
            for (int i = 0; i < CAMPOS.length; i++) {
                documento.setProperty(CAMPOS[i], campos[i + 1]);
            }
            documento.setProperty("cufe", cufe);
            documento.setProperty("protocolo", respuesta.nroProtAutorizacion);
            documento.setProperty("estado", AUTORIZADO);
            documento.setProperty("fechaEmision", campos[6]);
            documento.setProperty("fechaRecepcion", fecha(ahora));
            documento.setProperty("lineas", String.join("\n", lineas));
            guardar(archivo, documento);
        }
        return respuesta;
    }

    private static String huella(String texto) {
        try {
            byte[] resumen = MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(resumen, 0, 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fecha(Date fecha) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(fecha);
    }

    private File archivoDocumento(String... campos) {
        return new File(dirServicio, String.join("-", campos) + ".properties");
    }

    private List<File> documentos() {
        File[] archivos = dirServicio.listFiles((dir, nombre) -> nombre.endsWith(".properties"));
        return archivos == null ? new ArrayList<>() : Arrays.asList(archivos);
    }

    private Properties leer(File archivo) throws IOException {
        Properties documento = new Properties();
        try (Reader entrada = Files.newBufferedReader(archivo.toPath(), StandardCharsets.UTF_8)) {
            documento.load(entrada);
        }
        return documento;
    }

    private void guardar(File archivo, Properties documento) throws IOException {
        dirServicio.mkdirs();
        try (Writer salida = Files.newBufferedWriter(archivo.toPath(), StandardCharsets.UTF_8)) {
            documento.store(salida, null);
        }
    }

    // Los comandos de los siguientes issues; aqui solo compilan
    public Respuesta enviarFacturaOffLine(File documentoTXT) throws Exception {
        throw new UnsupportedOperationException();
    }

    public Respuesta consultarEstatusFactura(DatosDocumento datosDocumento) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Respuesta anulacionFactura(DatosDocumento datosDocumento, String motivo) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Respuesta enviarCorreo(DatosDocumento datosDocumento, String correo) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Respuesta rastreoCorreos(String cufe) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Respuesta consultarRuc(ConsultarRucDVRequest consulta) {
        throw new UnsupportedOperationException();
    }

    public Respuesta descargarFacturaPDF(DatosDocumento datosDocumento) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Respuesta descargarFacturaXML(DatosDocumento datosDocumento) throws Exception {
        throw new UnsupportedOperationException();
    }
}
