package garvotra;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import tf_pa_transmisionFel.PropertyGetter;

public class Encrypt {

    /**
     * Indica si el proveedor que Servicios reconoce en felTrans.wsdlLocation esta habilitado. Solo
     * lo estan "hka" y "ebi"; con "nnn" todo comando imprime "Servicio no habilitado".
     * @param wsdlS proveedor
     */
    public boolean getValidWsdl(String wsdlS) {
        return "hka".equals(wsdlS) || "ebi".equals(wsdlS);
    }

    /**
     * Descifra con AES, bajo la clave felTrans.claveAES de config.properties, el texto en Base64 del
     * Json generado OffLine, y lo devuelve como texto UTF-8. Un texto que no se descifra da "".
     * @param text texto cifrado en Base64
     */
    public String getAESDecrypt(String text) {
        try {
            byte[] clave = PropertyGetter.getInstance().getProperty("felTrans.claveAES").getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(clave, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
