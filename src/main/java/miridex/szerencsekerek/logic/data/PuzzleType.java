/*
 * Lists the puzzle categories and gives each a fixed display label in two lengths: a long form,
 * optionally followed by a count, and a short form. The constant names also serve as keys
 * elsewhere. Puzzle queues and cached counts are stored under name(), and resource arrays are
 * turned back into constants with valueOf. Renaming a constant therefore leaves saved queues under
 * the old key and breaks any resource entry that still uses the old name.
 */
package miridex.szerencsekerek.logic.data;

/**
 * Labels are written into the code for each constant rather than read from resources, so they
 * don't change with the device locale; each group has the language of its own puzzles.
 */
public enum PuzzleType {
    /**
     * SAYINGS through BIRDS have Hungarian labels in both methods.
     */
    SAYINGS,
    SAYINGS_2,
    FOODS,
    ANIMALS,
    MOVIE_TITLES,
    BOOK_TITLES,
    HUNGARIAN_HISTORY,
    WORD_HISTORY,
    FAMOUS_PERSONS_PAST,
    SPECTACLES,
    COUNTRIES,
    CITIES_EASY,
    CITIES_ADVANCED,
    VILLAGES,
    SPORT,
    PLANTS,
    DOG_TYPES,
    FRUIT_VEGETABLE,
    QUOTES,
    PROFESSIONS,
    NAMES,
    BIRDS,
    /**
     * PROVERBS through QUOTES_EN have English labels, including PROVERBS, WORLD, CULTURE,
     * FREE_TIME and ENTERTAINMENT, which lack the _EN suffix.
     */
    PROVERBS,
    FOOD_DRINK_EN,
    PERSONS_EN,
    WORLD,
    CULTURE,
    FREE_TIME,
    ENTERTAINMENT,
    ANIMALS_EN,
    PLANTS_EN,
    PROFESSIONS_EN,
    QUOTES_EN,
    /**
     * SPRICHWORT through FREIZEIT have German labels in both methods.
     */
    SPRICHWORT,
    ESSEN,
    TIER,
    FILMTITEL,
    LITERATUR,
    GESCHICHTE,
    PERSON_DE,
    WAHRZEICHEN,
    STADT_DE,
    WELT,
    PFLANZEN,
    BERUF,
    /**
     * The semicolon ends the constant list; a new constant also needs a case in both switches
     * below, or both methods return an empty label for it.
     */
    FREIZEIT;

    public String getListName(int count) {
        // Example: SAYINGS with count 42 gives "Szólások, közmondások (42)". The count is shown
        // exactly as passed, so 0 or a negative number appears unchanged.
        return getListNameWithoutCount() + " (" + count + ")";
    }

    /**
     * Returns the long label, which can carry a qualifier or examples in parentheses that
     * getShortName leaves out.
     */
    public String getListNameWithoutCount(){
        // Stays empty only for a constant with no case below; each current constant has a case.
        String ret = "";
        // Each case assigns once and breaks, so the order of cases, which differs from the
        // declaration order, has no effect on the result.
        switch(this){
            case SAYINGS:
                ret = "Szólások, közmondások";
                break;
            case SAYINGS_2:
                ret = "Szólások, közmondások II. (ritkábbak)";
                break;
            case FOODS:
                ret = "Ételek nevei";
                break;
            // The two city levels are told apart here by a qualifier in parentheses, and in
            // getShortName by Roman numerals.
            case CITIES_EASY:
                ret = "Magyar városok (egyszerűbb)";
                break;
            case CITIES_ADVANCED:
                ret = "Magyar városok (nehezebb)";
                break;
            case VILLAGES:
                ret = "Magyar nagyközségek";
                break;
            case ANIMALS:
                ret = "Állatok";
                break;
            case SPECTACLES:
                ret = "Magyar látnivalók, nevezetességek";
                break;
            case COUNTRIES:
                ret = "Országok";
                break;
            case DOG_TYPES:
                ret = "Kutyafajták";
                break;
            case MOVIE_TITLES:
                ret = "Filmcímek";
                break;
            case BOOK_TITLES:
                ret = "Irodalmi művek";
                break;
            case FRUIT_VEGETABLE:
                ret = "Gyümölcsök, zöldségek";
                break;
            case PLANTS:
                ret = "Növények (pl. fák, virágok)";
                break;
            // The ellipsis in the text marks the sports examples as incomplete; getShortName drops
            // the part in parentheses.
            case SPORT:
                ret = "Sport csomag (sportágak, focicsapatok...)";
                break;
            case HUNGARIAN_HISTORY:
                ret = "Magyar történelem";
                break;
            case WORD_HISTORY:
                ret = "Világtörténelem";
                break;
            case FAMOUS_PERSONS_PAST:
                ret = "Híres emberek (pl. író, tudós, festő...)";
                break;
            case PROFESSIONS:
                ret = "Foglalkozások";
                break;
            case QUOTES:
                ret = "Idézetek, szállóigék (történelmi, irodalmi, filmes)";
                break;
            case NAMES:
                ret = "Keresztnevek";
                break;
            case BIRDS:
                ret = "Magyarországon élő madarak";
                break;
            case PROVERBS:
                ret = "Proverbs and phrases";
                break;
            case FOOD_DRINK_EN:
                ret = "Food and drink";
                break;
            case ANIMALS_EN:
                ret = "Animals";
                break;
            case WORLD:
                ret = "Our world (countries, continents, cities...)";
                break;
            case CULTURE:
                ret = "Culture (artworks, buildings, books)";
                break;
            case PERSONS_EN:
                ret = "Persons";
                break;
            case FREE_TIME:
                ret = "Free time (sports, games...)";
                break;
            case ENTERTAINMENT:
                // ENTERTAINMENT is labelled "Movies" in both methods, so the label doesn't follow
                // the constant name.
                ret = "Movies";
                break;
            case PLANTS_EN:
                ret = "Plants";
                break;
            case PROFESSIONS_EN:
                ret = "Professions and occupations";
                break;
            case QUOTES_EN:
                ret = "Quotations, slogans";
                break;
            case SPRICHWORT:
                // The German long labels start here and run to the end of this switch.
                ret = "Sprichwörter und redewendungen";
                break;
            case ESSEN:
                ret = "Essen und Trinken";
                break;
            case TIER:
                ret = "Tiere";
                break;
            case FILMTITEL:
                ret = "Filmtitel";
                break;
            case LITERATUR:
                ret = "Literatur";
                break;
            case GESCHICHTE:
                ret = "Geschichte";
                break;
            case PERSON_DE:
                ret = "Berühmte Personen";
                break;
            case WAHRZEICHEN:
                ret = "Wahrzeichen";
                break;
            case STADT_DE:
                ret = "Deutsche Städte";
                break;
            case WELT:
                ret = "Unsere Welt (Länder, Städte, Kontinente usw.)";
                break;
            case PFLANZEN:
                ret = "Pflanzen";
                break;
            case BERUF:
                ret = "Berufe";
                break;
            case FREIZEIT:
                ret = "Freizeit (Sport und Hobbys)";
                break;
        }
        // The label is returned directly, so callers that add a count go through getListName.
        return ret;
    }

    /**
     * Shorter labels for places with less room. Where the long label has no qualifier, both
     * methods return the same text: FOODS differs between the two, while ANIMALS doesn't.
     */
    public String getShortName(){
        // Same empty fallback as in getListNameWithoutCount, reached only by a constant without a
        // case.
        String ret = "";
        switch(this){
            case SAYINGS:
                // SAYINGS gets the numeral I. here although its long label has none, so it pairs
                // with II. for SAYINGS_2.
                ret = "Szólások, közmondások I.";
                break;
            case SAYINGS_2:
                ret = "Szólások, közmondások II.";
                break;
            case FOODS:
                ret = "Ételek";
                break;
            case CITIES_EASY:
                ret = "Magyar városok I.";
                break;
            case CITIES_ADVANCED:
                ret = "Magyar városok II.";
                break;
            case VILLAGES:
                ret = "Magyar nagyközségek";
                break;
            case ANIMALS:
                ret = "Állatok";
                break;
            case SPECTACLES:
                ret = "Magyar nevezetességek";
                break;
            case COUNTRIES:
                ret = "Országok";
                break;
            case DOG_TYPES:
                ret = "Kutyafajták";
                break;
            case MOVIE_TITLES:
                ret = "Filmcímek";
                break;
            case BOOK_TITLES:
                ret = "Irodalmi művek";
                break;
            case FRUIT_VEGETABLE:
                ret = "Gyümölcsök, zöldségek";
                break;
            case PLANTS:
                ret = "Növények";
                break;
            // Drops the examples in parentheses from the long label and keeps "Sport csomag".
            case SPORT:
                ret = "Sport csomag";
                break;
            case HUNGARIAN_HISTORY:
                ret = "Magyar történelem";
                break;
            case WORD_HISTORY:
                ret = "Világtörténelem";
                break;
            case FAMOUS_PERSONS_PAST:
                ret = "Híres emberek";
                break;
            case PROFESSIONS:
                ret = "Foglalkozások";
                break;
            case QUOTES:
                ret = "Idézetek";
                break;
            case NAMES:
                ret = "Keresztnevek";
                break;
            case BIRDS:
                ret = "Madarak";
                break;
            case PROVERBS:
                ret = "Proverbs";
                break;
            case FOOD_DRINK_EN:
                ret = "Food and drink";
                break;
            case ANIMALS_EN:
                ret = "Animals";
                break;
            case WORLD:
                ret = "Our world";
                break;
            case CULTURE:
                ret = "Culture";
                break;
            case PERSONS_EN:
                ret = "Persons";
                break;
            case FREE_TIME:
                ret = "Free time";
                break;
            case ENTERTAINMENT:
                ret = "Movies";
                break;
            case PLANTS_EN:
                ret = "Plants";
                break;
            case PROFESSIONS_EN:
                ret = "Professions";
                break;
            case QUOTES_EN:
                ret = "Quotations";
                break;
            case SPRICHWORT:
                // Keeps only the second part of the long label, capitalized, rather than
                // shortening from the start.
                ret = "Redewendungen";
                break;
            case ESSEN:
                // Joins the two words with a plus sign instead of the "und" used in the long
                // label.
                ret = "Essen+Trinken";
                break;
            case TIER:
                ret = "Tiere";
                break;
            case FILMTITEL:
                ret = "Filmtitel";
                break;
            case LITERATUR:
                ret = "Literatur";
                break;
            case GESCHICHTE:
                ret = "Geschichte";
                break;
            case PERSON_DE:
                ret = "Berühmte Personen";
                break;
            case WAHRZEICHEN:
                ret = "Wahrzeichen";
                break;
            case STADT_DE:
                ret = "Deutsche Städte";
                break;
            case WELT:
                ret = "Unsere Welt";
                break;
            case PFLANZEN:
                ret = "Pflanzen";
                break;
            case BERUF:
                ret = "Berufe";
                break;
            case FREIZEIT:
                ret = "Freizeit";
                break;
        }
        // Returns the short text with no count, whatever the caller's list shows.
        return ret;
    }
}
