/*
 * Sustituto (stand-in) de la API REST del servicio de facturacion electronica, donde se sube el Json
 * generado OffLine; no se puede obtener aqui. Es un servidor HTTP del JDK en el puerto y las rutas
 * de felTrans.apiAutenticacion y felTrans.apiSubirJson de config.properties:
 *   POST a la autenticacion con TokenEmpresa y TokenPassword: 200 y {"token": ...}, o 401.
 *   POST a subirJson con "Authorization: Bearer <token>" y el Json del documento: 200 y
 *   {"gInfProt": {"dProtAut": ..., "gResProc": [{"dCodRes": ..., "dMsgRes": ...}]}}, o 401.
 * El documento subido queda aceptado con el sustituto ConexionWS (dCodRes 0260); uno ya recibido
 * da otro dCodRes. Se inicia con: java -cp target/pa_usoServicios.jar apifel.ServidorApi
 */
package apifel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import tf_pa_transmisionFel.ConexionWS;
import tf_pa_transmisionFel.PropertyGetter;
import tf_pa_transmisionFel.Respuesta;

public class ServidorApi {

    private final String tokenEmpresa;
    private final String tokenPassword;
    // Tokens entregados por la autenticacion
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private ServidorApi(String tokenEmpresa, String tokenPassword) {
        this.tokenEmpresa = tokenEmpresa;
        this.tokenPassword = tokenPassword;
    }

    public static void main(String[] args) throws IOException {
        PropertyGetter config = PropertyGetter.getInstance();
        iniciar(config.getProperty("felTrans.tokenEmpresa"), config.getProperty("felTrans.tokenPassword"));
        System.out.println("ServidorApi escuchando en " + config.getProperty("felTrans.apiAutenticacion")
                + " y " + config.getProperty("felTrans.apiSubirJson"));
    }

    /**
     * Inicia el servidor en el host y el puerto de felTrans.apiAutenticacion; acepta las credenciales
     * dadas.
     */
    public static HttpServer iniciar(String tokenEmpresa, String tokenPassword) throws IOException {
        URI autenticacion = URI.create(PropertyGetter.getInstance().getProperty("felTrans.apiAutenticacion"));
        URI subirJson = URI.create(PropertyGetter.getInstance().getProperty("felTrans.apiSubirJson"));
        ServidorApi api = new ServidorApi(tokenEmpresa, tokenPassword);

        HttpServer servidor = HttpServer.create(new InetSocketAddress(autenticacion.getHost(), autenticacion.getPort()), 0);
        servidor.createContext(autenticacion.getPath(), api::autenticar);
        servidor.createContext(subirJson.getPath(), api::subirJson);
        servidor.start();
        return servidor;
    }

    private void autenticar(HttpExchange intercambio) throws IOException {
        JSONObject credenciales = leerJson(intercambio);
        if (credenciales == null || !tokenEmpresa.equals(credenciales.get("TokenEmpresa"))
                || !tokenPassword.equals(credenciales.get("TokenPassword"))) {
            responder(intercambio, 401, null);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject respuesta = new JSONObject();
        respuesta.put("token", token);
        responder(intercambio, 200, respuesta);
    }

    private void subirJson(HttpExchange intercambio) throws IOException {
        String autorizacion = intercambio.getRequestHeaders().getFirst("Authorization");
        if (autorizacion == null || !tokens.contains(autorizacion.replaceFirst("^Bearer ", ""))) {
            responder(intercambio, 401, null);
            return;
        }
        JSONObject documento = leerJson(intercambio);
        if (documento == null || documento.get("cufe") == null || !(documento.get("lineas") instanceof List)) {
            responder(intercambio, 400, null);
            return;
        }

        @SuppressWarnings("unchecked")
        Respuesta respuesta = new ConexionWS().recibirDocumento((List<String>) documento.get("lineas"), true);

        JSONObject resProc = new JSONObject();
        // Los codigos de rechazo del servicio van con un 0 delante, como el 0260 de la aceptacion
        resProc.put("dCodRes", "200".equals(respuesta.getCodigo()) ? "0260" : "0" + respuesta.getCodigo());
        resProc.put("dMsgRes", respuesta.getMensaje());
        JSONArray gResProc = new JSONArray();
        gResProc.add(resProc);
        JSONObject infProt = new JSONObject();
        infProt.put("dProtAut", respuesta.getNroProtAutorizacion());
        infProt.put("gResProc", gResProc);
        JSONObject cuerpo = new JSONObject();
        cuerpo.put("gInfProt", infProt);
        responder(intercambio, 200, cuerpo);
    }

    // El cuerpo de la peticion como objeto Json, o null si no lo es
    private static JSONObject leerJson(HttpExchange intercambio) throws IOException {
        try (InputStream entrada = intercambio.getRequestBody()) {
            Object json = new JSONParser().parse(new String(entrada.readAllBytes(), StandardCharsets.UTF_8));
            return json instanceof JSONObject ? (JSONObject) json : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static void responder(HttpExchange intercambio, int codigo, JSONObject cuerpo) throws IOException {
        byte[] bytes = cuerpo == null ? new byte[0] : cuerpo.toJSONString().getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json");
        intercambio.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
