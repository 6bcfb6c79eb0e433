package stubserver;

/**
 * Stand-in for the machine and human translation services: no translation is made, the answer
 * is the text itself marked as a stand-in translation into the target language.
 */
public class Translator {
    public static String translate(String text, String targetLanguage) {
        return "[stand-in translation to " + targetLanguage + "] " + text;
    }
}
