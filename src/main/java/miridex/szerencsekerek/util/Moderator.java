/*
 * Masks words from a fixed list in user text: any listed word found anywhere in the text, even
 * inside a longer word, is replaced with asterisks regardless of letter case.
 */
package miridex.szerencsekerek.util;

public class Moderator {

  /**
   * Entries are lowercase so they can be checked against the lowercased text in removeUglyWords.
   */
  public static final String[] UGLY_WORDS = {
      "anyád",
      "bazd",
      "basz",
      "fasz",
      "kurva",
      "csicska",
      "fos",
      "bazmeg",
      "szar",
      "picsa",
      "pina",
      "pöcs",
      "gyökér",
      "buzi",
      "cigány",
      "nigger",
      "csöcs",
      "csesz",
      "punci",
      "puna",
      "valag",
      "hülye",
      "fing",
      "fityma",
      "fütyi",
      "geci",
      "genyó",
      "genya",
      "fallosz",
      "fika",
      "here",
      "ringyó",
      "strici",
      "ribanc",
      "kaka",
      "kaki",
      "kaksi",
      "ürülék",
      "köcsög",
      "kuki",
      "kretén",
      "koton",
      "kula",
      "okád",
      "hugy",
      "lotyó",
      "kúr",
      "nagyfarkú",
      "nuna",
      "nunci",
      "ondó",
      "okádék",
      "koton",
      "pénisz",
      "pisál",
      "pisis",
      "pénisz",
      "prostituált",
      "prosti",
      "pornó",
      "puki",
      "pusztulat",
      "segg",
      "rühes",
      "rusnya",
      "sperma",
      "surmó",
      "suttyó",
      "sutyerák",
      "szop",
      "takony",
      "trágya",
      "tróger",
      "turha",
      "végbél",
      "vagina",
      "vizelet",
      "wc",
      "xar",
      "fuck"
  };

  public static String removeUglyWords(String text) {
    // Null input gives an empty string instead of null, so callers always get text back.
    if(text == null) return "";
    // The lowercase copy is made once from the original text and only decides whether to run a
    // replacement; the replacement works on the text with its original casing, so "Szar" is found
    // as "szar" and becomes "***".
    String lowerCaseText = text.toLowerCase();
    for (String uglyWord : UGLY_WORDS) {
      if(lowerCaseText.contains(uglyWord)) {
        text = replaceString(text, uglyWord);
      }
    }
    return text;
  }

  public static String replaceString(String text, String uglyWord) {
    // Each entry is used as a regex pattern; (?iu) makes the match case-insensitive for accented
    // letters too, and every match becomes exactly three asterisks whatever its length.
    return text.replaceAll("(?iu)" + uglyWord, "***");
  }
}
