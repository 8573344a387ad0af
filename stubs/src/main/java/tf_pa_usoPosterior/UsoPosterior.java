/*
 * Sustituto (stand-in) de tf_pa_usoPosterior.UsoPosterior, de la libreria externa
 * tf_pa_usoPosterior, que no se puede obtener aqui. Solo da su version.
 */
package tf_pa_usoPosterior;

public class UsoPosterior {

    public String getVersionLib() {
        return "sustituto (stand-in) de Tf_Pa_UsoPosterior, sin servicio real";
    }
}
