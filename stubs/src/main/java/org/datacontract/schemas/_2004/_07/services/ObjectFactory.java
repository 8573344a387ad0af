/*
 * Sustituto (stand-in) de la ObjectFactory de las clases de datos del servicio web de facturacion
 * electronica: crea los valores JAXBElement<String> que Servicios le pasa.
 */
package org.datacontract.schemas._2004._07.services;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

public class ObjectFactory {

    private static final String ESPACIO = "http://schemas.datacontract.org/2004/07/Services";

    private JAXBElement<String> crear(String nombre, Class<?> ambito, String valor) {
        return new JAXBElement<>(new QName(ESPACIO, nombre), String.class, ambito, valor);
    }

    public JAXBElement<String> createDatosDocumentoCodigoSucursalEmisor(String value) {
        return crear("CodigoSucursalEmisor", DatosDocumento.class, value);
    }

    public JAXBElement<String> createDatosDocumentoPuntoFacturacionFiscal(String value) {
        return crear("PuntoFacturacionFiscal", DatosDocumento.class, value);
    }

    public JAXBElement<String> createDatosDocumentoTipoDocumento(String value) {
        return crear("TipoDocumento", DatosDocumento.class, value);
    }

    public JAXBElement<String> createDatosDocumentoTipoEmision(String value) {
        return crear("TipoEmision", DatosDocumento.class, value);
    }

    public JAXBElement<String> createDatosDocumentoNumeroDocumentoFiscal(String value) {
        return crear("NumeroDocumentoFiscal", DatosDocumento.class, value);
    }

    public JAXBElement<String> createConsultarRucDVRequestRuc(String value) {
        return crear("Ruc", ConsultarRucDVRequest.class, value);
    }

    public JAXBElement<String> createConsultarRucDVRequestTipoRuc(String value) {
        return crear("TipoRuc", ConsultarRucDVRequest.class, value);
    }

    public JAXBElement<String> createConsultarRucDVRequestTokenEmpresa(String value) {
        return crear("TokenEmpresa", ConsultarRucDVRequest.class, value);
    }

    public JAXBElement<String> createConsultarRucDVRequestTokenPassword(String value) {
        return crear("TokenPassword", ConsultarRucDVRequest.class, value);
    }
}
