/*
 * Sustituto (stand-in) de la clase de datos ListTracking del servicio web de facturacion
 * electronica: un correo enviado de un CUFE.
 */
package org.datacontract.schemas._2004._07.services_logic_caching;

import javax.xml.bind.JAXBElement;

/**
 * Unlike an xjc-generated class, this stub has no JAXB annotations on the class or its fields.
 */
public class ListTracking {

    protected JAXBElement<String> correo;
    protected JAXBElement<String> creadoEn;
    protected JAXBElement<String> estado;
    protected JAXBElement<String> messageId;

    public JAXBElement<String> getCorreo() {
        return correo;
    }

    public void setCorreo(JAXBElement<String> value) {
        this.correo = value;
    }

    public JAXBElement<String> getCreadoEn() {
        return creadoEn;
    }

    public void setCreadoEn(JAXBElement<String> value) {
        this.creadoEn = value;
    }

    public JAXBElement<String> getEstado() {
        return estado;
    }

    public void setEstado(JAXBElement<String> value) {
        this.estado = value;
    }

    public JAXBElement<String> getMessageId() {
        return messageId;
    }

    public void setMessageId(JAXBElement<String> value) {
        this.messageId = value;
    }
}
