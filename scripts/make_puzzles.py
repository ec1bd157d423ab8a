#!/usr/bin/env python3
"""Build src/main/assets/puzzles.db, the puzzle database asset of the app.

Usage (from the module directory /work/main):  python3 scripts/make_puzzles.py

The script checks every puzzle (alphabet of its language, upper case, single
spaces, word length, 4 x 13 board fit) and fails loudly on any violation before
writing anything. The db file is deleted and rewritten on every run.
Each key of PUZZLES is the name of a constant of
src/main/java/miridex/szerencsekerek/logic/data/PuzzleType.java.
"""
import os
import re
import sqlite3
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
DB_PATH = os.path.join(HERE, "..", "src", "main", "assets", "puzzles.db")
DB_VERSION = 1  # must equal DatabaseHelper.DB_VERSION
ENUM_PATH = os.path.join(HERE, "..", "src", "main", "java", "miridex", "szerencsekerek",
                         "logic", "data", "PuzzleType.java")

ROWS = 4
COLS = 13
MIN_PER_TYPE = 4

ALPHABETS = {
    "hu": set("AÁEÉIÍOÓÖŐUÚÜŰBCDFGHJKLMNPQRSTVWXYZ"),
    "en": set("ABCDEFGHIJKLMNOPQRSTUVWXYZ"),
    "de": set("ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ"),
}

# Order of the PuzzleType enum; language ranges SAYINGS..BIRDS, PROVERBS..QUOTES_EN,
# SPRICHWORT..FREIZEIT.
TYPES_HU = ["SAYINGS", "SAYINGS_2", "FOODS", "ANIMALS", "MOVIE_TITLES", "BOOK_TITLES",
            "HUNGARIAN_HISTORY", "WORD_HISTORY", "FAMOUS_PERSONS_PAST", "SPECTACLES",
            "COUNTRIES", "CITIES_EASY", "CITIES_ADVANCED", "VILLAGES", "SPORT", "PLANTS",
            "DOG_TYPES", "FRUIT_VEGETABLE", "QUOTES", "PROFESSIONS", "NAMES", "BIRDS"]
TYPES_EN = ["PROVERBS", "FOOD_DRINK_EN", "PERSONS_EN", "WORLD", "CULTURE", "FREE_TIME",
            "ENTERTAINMENT", "ANIMALS_EN", "PLANTS_EN", "PROFESSIONS_EN", "QUOTES_EN"]
TYPES_DE = ["SPRICHWORT", "ESSEN", "TIER", "FILMTITEL", "LITERATUR", "GESCHICHTE",
            "PERSON_DE", "WAHRZEICHEN", "STADT_DE", "WELT", "PFLANZEN", "BERUF", "FREIZEIT"]

LANGUAGE = {}
LANGUAGE.update({t: "hu" for t in TYPES_HU})
LANGUAGE.update({t: "en" for t in TYPES_EN})
LANGUAGE.update({t: "de" for t in TYPES_DE})

PUZZLES = {
    # ---------------------------------------------------------------- Hungarian
    # Szólások, közmondások
    "SAYINGS": [
        "AKI MER AZ NYER",
        "LASSAN JÁRJ TOVÁBB ÉRSZ",
        "ADDIG ÜSD A VASAT AMÍG MELEG",
        "NEM ESIK MESSZE AZ ALMA A FÁJÁTÓL",
        "SOK LÚD DISZNÓT GYŐZ",
        "KI KORÁN KEL ARANYAT LEL",
        "AJÁNDÉK LÓNAK NE NÉZD A FOGÁT",
        "VAK TYÚK IS TALÁL SZEMET",
        "ESZI NEM ESZI NEM KAP MÁST",
        "AMI KÉSIK NEM MÚLIK",
    ],
    # Szólások, közmondások II. (ritkábbak)
    "SAYINGS_2": [
        "KÖTI AZ EBET A KARÓHOZ",
        "NEM ZÖRÖG A HARASZT HA A SZÉL NEM FÚJJA",
        "SZEMESNEK ÁLL A VILÁG",
        "EGYSZER VOLT BUDÁN KUTYAVÁSÁR",
        "HÁLÁTLANSÁG A VILÁG JUTALMA",
        "BOLHÁBÓL ELEFÁNTOT CSINÁL",
        "KÍGYÓT MELENGET A KEBLÉN",
        "ÍGÉRET SZÉP SZÓ HA MEGTARTJÁK ÚGY JÓ",
    ],
    # Ételek nevei
    "FOODS": [
        "GULYÁSLEVES",
        "TÖLTÖTT KÁPOSZTA",
        "PAPRIKÁS CSIRKE",
        "HALÁSZLÉ",
        "TÚRÓS CSUSZA",
        "RAKOTT KRUMPLI",
        "SOMLÓI GALUSKA",
        "DOBOSTORTA",
        "LÁNGOS",
        "MÁKOS GUBA",
        "LECSÓ",
    ],
    # Állatok
    "ANIMALS": [
        "ZSIRÁF",
        "VÍZILÓ",
        "KROKODIL",
        "SÜNDISZNÓ",
        "ORRSZARVÚ",
        "JEGESMEDVE",
        "OROSZLÁN",
        "TEKNŐSBÉKA",
        "KENGURU",
        "MÓKUS",
    ],
    # Filmcímek
    "MOVIE_TITLES": [
        "A TANÚ",
        "MACSKAFOGÓ",
        "KÖRHINTA",
        "HANNIBÁL TANÁR ÚR",
        "SAUL FIA",
        "KONTROLL",
        "A KERESZTAPA",
        "VISSZA A JÖVŐBE",
        "CSILLAGOK HÁBORÚJA",
        "A GYŰRŰK URA",
    ],
    # Irodalmi művek
    "BOOK_TITLES": [
        "EGRI CSILLAGOK",
        "A PÁL UTCAI FIÚK",
        "AZ EMBER TRAGÉDIÁJA",
        "A KŐSZÍVŰ EMBER FIAI",
        "JÁNOS VITÉZ",
        "TOLDI",
        "ABIGÉL",
        "AZ ARANYEMBER",
        "LÉGY JÓ MINDHALÁLIG",
        "BÁNK BÁN",
        "SORSTALANSÁG",
    ],
    # Magyar történelem
    "HUNGARIAN_HISTORY": [
        "HONFOGLALÁS",
        "MOHÁCSI CSATA",
        "AZ ARANYBULLA",
        "TATÁRJÁRÁS",
        "AZ EGRI VÁR OSTROMA",
        "RÁKÓCZI SZABADSÁGHARC",
        "KIEGYEZÉS",
        "TRIANONI BÉKESZERZŐDÉS",
        "ÁRPÁD FEJEDELEM",
        "SZENT ISTVÁN KIRÁLY",
    ],
    # Világtörténelem
    "WORD_HISTORY": [
        "A FRANCIA FORRADALOM",
        "A BERLINI FAL LEOMLÁSA",
        "AMERIKA FELFEDEZÉSE",
        "AZ ELSŐ VILÁGHÁBORÚ",
        "A RÓMAI BIRODALOM",
        "A HOLDRASZÁLLÁS",
        "A WATERLOOI CSATA",
        "AZ IPARI FORRADALOM",
        "A HIDEGHÁBORÚ",
    ],
    # Híres emberek
    "FAMOUS_PERSONS_PAST": [
        "PETŐFI SÁNDOR",
        "SEMMELWEIS IGNÁC",
        "LISZT FERENC",
        "BARTÓK BÉLA",
        "KODÁLY ZOLTÁN",
        "MUNKÁCSY MIHÁLY",
        "JÓKAI MÓR",
        "SZÉCHENYI ISTVÁN",
        "ALBERT EINSTEIN",
        "LEONARDO DA VINCI",
    ],
    # Magyar látnivalók, nevezetességek
    "SPECTACLES": [
        "ORSZÁGHÁZ",
        "HALÁSZBÁSTYA",
        "LÁNCHÍD",
        "HŐSÖK TERE",
        "HORTOBÁGYI KILENCLYUKÚ HÍD",
        "PANNONHALMI FŐAPÁTSÁG",
        "TIHANYI APÁTSÁG",
        "ESZTERGOMI BAZILIKA",
        "VAJDAHUNYAD VÁRA",
        "SZÉCHENYI FÜRDŐ",
        "BARADLA BARLANG",
    ],
    # Országok
    "COUNTRIES": [
        "MAGYARORSZÁG",
        "NÉMETORSZÁG",
        "FRANCIAORSZÁG",
        "OLASZORSZÁG",
        "HORVÁTORSZÁG",
        "AUSZTRÁLIA",
        "BRAZÍLIA",
        "JAPÁN",
        "EGYIPTOM",
        "ARGENTÍNA",
        "NORVÉGIA",
        "EGYESÜLT KIRÁLYSÁG",
    ],
    # Magyar városok (egyszerűbb)
    "CITIES_EASY": [
        "BUDAPEST",
        "DEBRECEN",
        "SZEGED",
        "MISKOLC",
        "PÉCS",
        "GYŐR",
        "NYÍREGYHÁZA",
        "KECSKEMÉT",
        "SZOMBATHELY",
        "EGER",
        "SOPRON",
    ],
    # Magyar városok (nehezebb)
    "CITIES_ADVANCED": [
        "SZENTGOTTHÁRD",
        "TISZAÚJVÁROS",
        "KAZINCBARCIKA",
        "JÁSZBERÉNY",
        "MEZŐKÖVESD",
        "KARCAG",
        "SÁRVÁR",
        "KALOCSA",
        "SZARVAS",
        "GYOMAENDRŐD",
    ],
    # Magyar nagyközségek
    "VILLAGES": [
        "SOLYMÁR",
        "NAGYKOVÁCSI",
        "TAHITÓTFALU",
        "KEREPES",
        "ÜRÖM",
        "BUGAC",
    ],
    # Sport csomag (sportágak, focicsapatok...)
    "SPORT": [
        "LABDARÚGÁS",
        "KÉZILABDA",
        "VÍZILABDA",
        "ÖTTUSA",
        "ASZTALITENISZ",
        "RÖPLABDA",
        "ÚSZÁS",
        "FERENCVÁROS",
        "ÚJPEST",
        "OLIMPIAI JÁTÉKOK",
    ],
    # Növények (pl. fák, virágok)
    "PLANTS": [
        "NAPRAFORGÓ",
        "TULIPÁN",
        "GYERMEKLÁNCFŰ",
        "HÓVIRÁG",
        "KOCSÁNYOS TÖLGY",
        "SZOMORÚFŰZ",
        "PIPACS",
        "LEVENDULA",
        "NEFELEJCS",
        "MARGARÉTA",
    ],
    # Kutyafajták
    "DOG_TYPES": [
        "KOMONDOR",
        "PULI",
        "MAGYAR VIZSLA",
        "KUVASZ",
        "PUMI",
        "MUDI",
        "NÉMETJUHÁSZ",
        "BERNI PÁSZTORKUTYA",
        "LABRADOR RETRIEVER",
        "TACSKÓ",
        "DALMATA",
        "USZKÁR",
    ],
    # Gyümölcsök, zöldségek
    "FRUIT_VEGETABLE": [
        "SÁRGARÉPA",
        "PARADICSOM",
        "GÖRÖGDINNYE",
        "KARALÁBÉ",
        "ŐSZIBARACK",
        "CSERESZNYE",
        "SZŐLŐ",
        "UBORKA",
        "KELBIMBÓ",
        "FEKETE RIBIZLI",
        "SÁRGABARACK",
    ],
    # Idézetek, szállóigék
    "QUOTES": [
        "ISTEN ÁLDD MEG A MAGYART",
        "TALPRA MAGYAR HÍ A HAZA",
        "HAZÁDNAK RENDÜLETLENÜL LÉGY HÍVE OH MAGYAR",
        "LENNI VAGY NEM LENNI",
        "GONDOLKODOM TEHÁT VAGYOK",
        "A KOCKA EL VAN VETVE",
        "JÖTTEM LÁTTAM GYŐZTEM",
        "EGY MINDENKIÉRT MINDENKI EGYÉRT",
        "MINDEN EGÉSZ ELTÖRÖTT",
    ],
    # Foglalkozások
    "PROFESSIONS": [
        "ÁLLATORVOS",
        "TŰZOLTÓ",
        "KŐMŰVES",
        "ASZTALOS",
        "FODRÁSZ",
        "GYÓGYSZERÉSZ",
        "PINCÉR",
        "TANÍTÓ",
        "ÜGYVÉD",
        "MOZDONYVEZETŐ",
        "KERTÉSZ",
    ],
    # Keresztnevek
    "NAMES": [
        "ERZSÉBET",
        "GYÖRGY",
        "KATALIN",
        "LÁSZLÓ",
        "ZSUZSANNA",
        "ISTVÁN",
        "ILDIKÓ",
        "BENEDEK",
        "ORSOLYA",
        "ZSOMBOR",
    ],
    # Magyarországon élő madarak
    "BIRDS": [
        "FEHÉR GÓLYA",
        "TÚZOK",
        "HOLLÓ",
        "SZÉNCINEGE",
        "VÖRÖSBEGY",
        "FÜSTI FECSKE",
        "GYÖNGYBAGOLY",
        "NAGY FAKOPÁNCS",
        "RÉTISAS",
        "JÉGMADÁR",
        "SÁRGARIGÓ",
        "BÚBOS BANKA",
        "HÁZI VERÉB",
    ],
    # ---------------------------------------------------------------- English
    # Proverbs and phrases
    "PROVERBS": [
        "BETTER LATE THAN NEVER",
        "THE EARLY BIRD CATCHES THE WORM",
        "ACTIONS SPEAK LOUDER THAN WORDS",
        "WHEN IN ROME DO AS THE ROMANS DO",
        "PRACTICE MAKES PERFECT",
        "TIME IS MONEY",
        "A PIECE OF CAKE",
        "BREAK A LEG",
        "ONCE IN A BLUE MOON",
        "HONESTY IS THE BEST POLICY",
        "ALL THAT GLITTERS IS NOT GOLD",
    ],
    # Food and drink
    "FOOD_DRINK_EN": [
        "FISH AND CHIPS",
        "APPLE PIE",
        "SPAGHETTI BOLOGNESE",
        "ORANGE JUICE",
        "SCRAMBLED EGGS",
        "HOT CHOCOLATE",
        "ROAST BEEF",
        "PEANUT BUTTER",
        "CHEESEBURGER",
        "STRAWBERRY JAM",
        "CHICKEN SOUP",
        "LEMONADE",
    ],
    # Persons
    "PERSONS_EN": [
        "WILLIAM SHAKESPEARE",
        "ALBERT EINSTEIN",
        "ISAAC NEWTON",
        "MARIE CURIE",
        "ABRAHAM LINCOLN",
        "CHARLES DARWIN",
        "NELSON MANDELA",
        "QUEEN VICTORIA",
        "WOLFGANG AMADEUS MOZART",
        "JANE AUSTEN",
        "NAPOLEON BONAPARTE",
    ],
    # Our world (countries, continents, cities...)
    "WORLD": [
        "UNITED STATES OF AMERICA",
        "SOUTH AMERICA",
        "MOUNT EVEREST",
        "PACIFIC OCEAN",
        "SAHARA DESERT",
        "NEW ZEALAND",
        "BUENOS AIRES",
        "ANTARCTICA",
        "RIO DE JANEIRO",
        "THE AMAZON RAINFOREST",
    ],
    # Culture (artworks, buildings, books)
    "CULTURE": [
        "MONA LISA",
        "THE STARRY NIGHT",
        "EIFFEL TOWER",
        "STATUE OF LIBERTY",
        "THE GREAT WALL OF CHINA",
        "PRIDE AND PREJUDICE",
        "ROMEO AND JULIET",
        "THE LAST SUPPER",
        "MOBY DICK",
        "TAJ MAHAL",
        "SYDNEY OPERA HOUSE",
        "WAR AND PEACE",
    ],
    # Free time (sports, games...)
    "FREE_TIME": [
        "TABLE TENNIS",
        "CHESS",
        "CROSSWORD PUZZLE",
        "HIKING",
        "BASKETBALL",
        "FISHING",
        "BOARD GAMES",
        "FIGURE SKATING",
        "GARDENING",
        "JIGSAW PUZZLE",
        "BIRD WATCHING",
    ],
    # Movies
    "ENTERTAINMENT": [
        "THE GODFATHER",
        "STAR WARS",
        "JURASSIC PARK",
        "BACK TO THE FUTURE",
        "THE WIZARD OF OZ",
        "TITANIC",
        "CASABLANCA",
        "GONE WITH THE WIND",
        "THE LION KING",
        "FINDING NEMO",
        "PULP FICTION",
        "THE SOUND OF MUSIC",
    ],
    # Animals
    "ANIMALS_EN": [
        "ELEPHANT",
        "GIRAFFE",
        "POLAR BEAR",
        "KANGAROO",
        "HIPPOPOTAMUS",
        "RATTLESNAKE",
        "GUINEA PIG",
        "CHIMPANZEE",
        "HEDGEHOG",
        "CROCODILE",
        "SEA TURTLE",
        "KILLER WHALE",
    ],
    # Plants
    "PLANTS_EN": [
        "SUNFLOWER",
        "DANDELION",
        "OAK TREE",
        "BAMBOO",
        "WATER LILY",
        "CACTUS",
        "LAVENDER",
        "VENUS FLYTRAP",
        "WEEPING WILLOW",
        "POISON IVY",
        "SNOWDROP",
        "HONEYSUCKLE",
    ],
    # Professions and occupations
    "PROFESSIONS_EN": [
        "FIREFIGHTER",
        "TEACHER",
        "ELECTRICIAN",
        "PLUMBER",
        "VETERINARIAN",
        "ARCHITECT",
        "PILOT",
        "JOURNALIST",
        "POLICE OFFICER",
        "HAIRDRESSER",
        "ACCOUNTANT",
        "CARPENTER",
    ],
    # Quotations, slogans
    "QUOTES_EN": [
        "TO BE OR NOT TO BE",
        "I HAVE A DREAM",
        "JUST DO IT",
        "MAY THE FORCE BE WITH YOU",
        "HOUSTON WE HAVE A PROBLEM",
        "I THINK THEREFORE I AM",
        "KNOWLEDGE IS POWER",
        "KEEP CALM AND CARRY ON",
        "YES WE CAN",
        "ASK NOT WHAT YOUR COUNTRY CAN DO FOR YOU",
    ],
    # ---------------------------------------------------------------- German
    # Sprichwörter und Redewendungen
    "SPRICHWORT": [
        "ÜBUNG MACHT DEN MEISTER",
        "AUS DEN AUGEN AUS DEM SINN",
        "MORGENSTUND HAT GOLD IM MUND",
        "WER RASTET DER ROSTET",
        "LÜGEN HABEN KURZE BEINE",
        "DER APFEL FÄLLT NICHT WEIT VOM STAMM",
        "REDEN IST SILBER SCHWEIGEN IST GOLD",
        "ALLER ANFANG IST SCHWER",
        "ENDE GUT ALLES GUT",
        "TOMATEN AUF DEN AUGEN HABEN",
        "DA STEPPT DER BÄR",
    ],
    # Essen und Trinken
    "ESSEN": [
        "SAUERKRAUT",
        "APFELSTRUDEL",
        "SCHWARZWÄLDER KIRSCHTORTE",
        "BRATWURST",
        "WIENER SCHNITZEL",
        "BREZEL",
        "APFELSCHORLE",
        "KÄSESPÄTZLE",
        "SCHWEINSHAXE",
        "LEBKUCHEN",
        "ROTE GRÜTZE",
        "WEISSBIER",
    ],
    # Tiere
    "TIER": [
        "EICHHÖRNCHEN",
        "MARIENKÄFER",
        "SCHMETTERLING",
        "NILPFERD",
        "ELEFANT",
        "GIRAFFE",
        "IGEL",
        "FLEDERMAUS",
        "WILDSCHWEIN",
        "EISBÄR",
        "KROKODIL",
        "REGENWURM",
    ],
    # Filmtitel
    "FILMTITEL": [
        "DAS BOOT",
        "LOLA RENNT",
        "DAS LEBEN DER ANDEREN",
        "DER UNTERGANG",
        "DIE UNENDLICHE GESCHICHTE",
        "METROPOLIS",
        "DER SCHUH DES MANITU",
        "DREI HASELNÜSSE FÜR ASCHENBRÖDEL",
        "DIE WELLE",
        "DER BLAUE ENGEL",
        "VOM WINDE VERWEHT",
        "KRIEG DER STERNE",
    ],
    # Literatur
    "LITERATUR": [
        "FAUST",
        "DIE LEIDEN DES JUNGEN WERTHERS",
        "DER PROZESS",
        "DIE VERWANDLUNG",
        "DIE RÄUBER",
        "EMIL UND DIE DETEKTIVE",
        "DER ZAUBERBERG",
        "BUDDENBROOKS",
        "NATHAN DER WEISE",
        "WILHELM TELL",
        "IM WESTEN NICHTS NEUES",
        "DER STEPPENWOLF",
        "MAX UND MORITZ",
    ],
    # Geschichte
    "GESCHICHTE": [
        "DIE REFORMATION",
        "DER WESTFÄLISCHE FRIEDEN",
        "DAS HEILIGE RÖMISCHE REICH",
        "DIE INDUSTRIELLE REVOLUTION",
        "DER MAUERFALL",
        "DER WIENER KONGRESS",
        "KARL DER GROSSE",
        "DIE FRANZÖSISCHE REVOLUTION",
        "DER KALTE KRIEG",
        "DIE WEIMARER REPUBLIK",
    ],
    # Berühmte Personen
    "PERSON_DE": [
        "JOHANN WOLFGANG VON GOETHE",
        "LUDWIG VAN BEETHOVEN",
        "ALBERT EINSTEIN",
        "MARTIN LUTHER",
        "FRIEDRICH SCHILLER",
        "KONRAD ADENAUER",
        "JOHANN SEBASTIAN BACH",
        "OTTO VON BISMARCK",
        "MARLENE DIETRICH",
        "WILHELM CONRAD RÖNTGEN",
        "ALBRECHT DÜRER",
        "IMMANUEL KANT",
    ],
    # Wahrzeichen
    "WAHRZEICHEN": [
        "BRANDENBURGER TOR",
        "KÖLNER DOM",
        "HOLSTENTOR",
        "DER REICHSTAG",
        "FRAUENKIRCHE",
        "ZUGSPITZE",
        "BERLINER FERNSEHTURM",
        "LORELEY",
        "SCHLOSS SANSSOUCI",
        "CHECKPOINT CHARLIE",
        "EIFFELTURM",
        "STEPHANSDOM",
    ],
    # Deutsche Städte
    "STADT_DE": [
        "MÜNCHEN",
        "HAMBURG",
        "KÖLN",
        "FRANKFURT AM MAIN",
        "DÜSSELDORF",
        "NÜRNBERG",
        "STUTTGART",
        "DRESDEN",
        "LEIPZIG",
        "HEIDELBERG",
        "FREIBURG IM BREISGAU",
        "REGENSBURG",
    ],
    # Unsere Welt (Länder, Städte, Kontinente usw.)
    "WELT": [
        "VEREINIGTE STAATEN",
        "SÜDAMERIKA",
        "ÖSTERREICH",
        "SCHWEIZ",
        "MITTELMEER",
        "PAZIFISCHER OZEAN",
        "AUSTRALIEN",
        "NEUSEELAND",
        "ANTARKTIS",
        "FRANKREICH",
        "KAPSTADT",
        "KOPENHAGEN",
    ],
    # Pflanzen
    "PFLANZEN": [
        "SONNENBLUME",
        "LÖWENZAHN",
        "GÄNSEBLÜMCHEN",
        "MAIGLÖCKCHEN",
        "BRENNNESSEL",
        "EICHE",
        "TANNENBAUM",
        "KORNBLUME",
        "EDELWEISS",
        "TRAUERWEIDE",
        "KAKTUS",
        "LAVENDEL",
    ],
    # Berufe
    "BERUF": [
        "BÄCKER",
        "ZAHNARZT",
        "FEUERWEHRMANN",
        "LEHRERIN",
        "TIERARZT",
        "POLIZIST",
        "ELEKTRIKER",
        "APOTHEKER",
        "RECHTSANWALT",
        "SCHREINER",
        "KELLNER",
        "BRIEFTRÄGER",
    ],
    # Freizeit (Sport und Hobbys)
    "FREIZEIT": [
        "FUSSBALL",
        "TISCHTENNIS",
        "SCHACH",
        "WANDERN",
        "SCHWIMMEN",
        "RADFAHREN",
        "ANGELN",
        "BRETTSPIELE",
        "SKIFAHREN",
        "GARTENARBEIT",
        "BRIEFMARKEN SAMMELN",
        "HANDBALL",
        "KEGELN",
    ],
}


def layout_rows(text):
    """Port of the app's board layout: words go left to right, 13 columns per row."""
    rows = []
    tmp = []
    count = 0
    for w in text.split(" "):
        count += len(w)
        if count <= COLS - len(tmp):
            tmp.append(w)
        else:
            rows.append(list(tmp))
            tmp = [w]
            count = len(w)
    rows.append(tmp)
    return rows


def check_puzzle(ptype, text):
    """Return a list of rule violations of one puzzle (empty if it is fine)."""
    errors = []
    lang = LANGUAGE[ptype]
    alphabet = ALPHABETS[lang]
    if not isinstance(text, str) or not text:
        return ["empty text"]
    if text != text.strip(" "):
        errors.append("leading or trailing space")
    if "  " in text:
        errors.append("double space")
    bad = sorted({c for c in text if c != " " and c not in alphabet})
    if bad:
        errors.append("characters outside the %s alphabet: %s"
                      % (lang, " ".join("%r(U+%04X)" % (c, ord(c)) for c in bad)))
    # Alphabet membership already implies upper case; this check is explicit anyway.
    if any(c.isalpha() and not c.isupper() for c in text):
        errors.append("not upper case")
    words = text.split(" ")
    for w in words:
        if len(w) == 0:
            errors.append("empty word")
        elif len(w) > COLS:
            errors.append("word %r has %d letters (max %d)" % (w, len(w), COLS))
    rows = layout_rows(text)
    if len(rows) > ROWS:
        errors.append("needs %d rows (max %d): %s"
                      % (len(rows), ROWS, " | ".join(" ".join(r) for r in rows)))
    return errors


def enum_constants():
    """Constant names of PuzzleType.java in declaration order (None if the file is absent)."""
    if not os.path.exists(ENUM_PATH):
        return None
    with open(ENUM_PATH, encoding="utf-8") as f:
        src = f.read()
    m = re.search(r"enum\s+PuzzleType\s*\{(.*?);", src, re.S)
    if not m:
        return None
    body = re.sub(r"/\*.*?\*/|//[^\n]*", "", m.group(1), flags=re.S)
    return [n.strip() for n in body.split(",") if n.strip()]


def validate():
    errors = []
    order = TYPES_HU + TYPES_EN + TYPES_DE
    java = enum_constants()
    if java is not None and java != order:
        errors.append("type lists do not match PuzzleType.java: %s" % java)
    if set(PUZZLES) != set(order):
        missing = sorted(set(order) - set(PUZZLES))
        extra = sorted(set(PUZZLES) - set(order))
        errors.append("type keys differ from PuzzleType: missing %s, unknown %s"
                      % (missing, extra))
    seen = {}
    for ptype in order:
        items = PUZZLES.get(ptype, [])
        if len(items) < MIN_PER_TYPE:
            errors.append("%s: only %d puzzles (min %d)" % (ptype, len(items), MIN_PER_TYPE))
        for text in items:
            for e in check_puzzle(ptype, text):
                errors.append("%s: %r: %s" % (ptype, text, e))
            key = (ptype, text)
            if key in seen:
                errors.append("%s: duplicate %r" % (ptype, text))
            seen[key] = True
    return order, errors


def main():
    order, errors = validate()
    if errors:
        sys.stderr.write("make_puzzles.py: %d rule violation(s), nothing written:\n" % len(errors))
        for e in errors:
            sys.stderr.write("  " + e + "\n")
        sys.exit(1)

    path = os.path.normpath(DB_PATH)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    for suffix in ("", "-journal", "-wal", "-shm"):
        if os.path.exists(path + suffix):
            os.remove(path + suffix)

    con = sqlite3.connect(path)
    try:
        cur = con.cursor()
        cur.execute("CREATE TABLE android_metadata (locale TEXT)")
        cur.execute("INSERT INTO android_metadata (locale) VALUES ('en_US')")
        cur.execute("CREATE TABLE puzzles (id INTEGER PRIMARY KEY, type TEXT NOT NULL, "
                    "text TEXT NOT NULL)")
        pid = 0
        for ptype in order:
            for text in PUZZLES[ptype]:
                pid += 1
                cur.execute("INSERT INTO puzzles (id, type, text) VALUES (?, ?, ?)",
                            (pid, ptype, text))
        cur.execute("PRAGMA user_version = %d" % DB_VERSION)
        con.commit()
    finally:
        con.close()

    totals = {"hu": 0, "en": 0, "de": 0}
    for ptype in order:
        totals[LANGUAGE[ptype]] += len(PUZZLES[ptype])
    print("wrote %s: %d puzzles (hu %d, en %d, de %d), %d types"
          % (path, pid, totals["hu"], totals["en"], totals["de"], len(order)))


if __name__ == "__main__":
    main()
