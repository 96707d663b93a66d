/*
 * Assigns English part-of-speech tags from the Penn tag set in one of two ways. The three-argument
 * toTag works from the token's character class alone, using suffix patterns for plurals and the
 * symbols map for punctuation. The seven-argument toTag starts from a dictionary category and its
 * morphological flags: for nouns, verbs, adjectives and adverbs it gathers one tag per recognized
 * flag and returns a compound tag built by cFactory. When no flag is recognized it falls back on a
 * suffix test or a fixed default. All fields are set during construction and are only read
 * afterward.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.CompoundTagFactory;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.token.TokenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A low-level interpreter to assign parts of speech to English tokens using Penn Tag Set.
 */
class TokenInterpreterPenn extends AbstractTokenInterpreter<Tag> {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Stores the CompoundTagFactory for this interpreter.
     */
    private final CompoundTagFactory<PennTag> cFactory =
            CompoundTagFactory.newInstance(PennTag.class);

    /**
     * A pre-compiled regular expression pattern to recognize plural proper nouns.
     */
    private final Pattern NNPS_PATTERN = Pattern.compile(".*[sS]$");

    /**
     * A pre-compiled regular expression pattern to recognize plural common nouns.
     */
    private final Pattern NNS_PATTERN = Pattern.compile(".*[^s]s$");

    /**
     * A hash map containing the symbols that are turned into tags.
     */
    private final Map<CharSequence,PennTag> symbols = new HashMap<CharSequence,PennTag>();

    /**
     * Creates an interpreter for English according to the PennTag Tag Set
     */
    public TokenInterpreterPenn() {
        // End of sentence punctuation
        symbols.put(".",    PennTag.EOS);
        // Keys are whole-token strings, and lookups use the full token text, so "...." (four dots)
        // is not found and falls back to PUNCT or UNKNOWN.
        symbols.put("..",   PennTag.EOS);
        symbols.put("...",  PennTag.EOS);
        symbols.put("!",    PennTag.EOS);
        symbols.put("!!",   PennTag.EOS);
        symbols.put("!!!",  PennTag.EOS);
        symbols.put("?",    PennTag.EOS);
        symbols.put("??",   PennTag.EOS);
        symbols.put("???",  PennTag.EOS);

        // Commas
        symbols.put(",",    PennTag.COMMA);
        symbols.put(",,",   PennTag.COMMA);
        symbols.put(",,,",  PennTag.COMMA);

        // Left parenthesis
        symbols.put("(",    PennTag.LPAREN);
        symbols.put("[",    PennTag.LPAREN);
        symbols.put("{",    PennTag.LPAREN);
        symbols.put("<",    PennTag.LPAREN);

        // Right parenthesis
        symbols.put(")",    PennTag.RPAREN);
        symbols.put("]",    PennTag.RPAREN);
        symbols.put("}",    PennTag.RPAREN);
        symbols.put(">",    PennTag.RPAREN);

        // Quotation marks
        symbols.put("`",    PennTag.QUOTE);
        symbols.put("``",   PennTag.QUOTE);
        symbols.put("'",    PennTag.QUOTE);
        symbols.put("''",   PennTag.QUOTE);
        // Typographic right single quotation mark, single and doubled, mapped like the ASCII
        // apostrophe.
        symbols.put("’",    PennTag.QUOTE);
        symbols.put("’’",    PennTag.QUOTE);
        symbols.put("\"",   PennTag.QUOTE);

        // Signs
        symbols.put("#",    PennTag.SYM);
        symbols.put("$",    PennTag.DOLLAR);
    }

    /**
     * Classes are tested in order, so a token counts as proper only if TokenType places it in an
     * uppercase or titlecase subtype.
     */
    @Override
    public Tag toTag(CharSequence chars, int offset, int end) {
        TokenType tt = TokenType.valueOf(chars, offset, end);
        
        // There are three sub-categories of alphabetic words: uppercase, lowercase, and
        // titlecase; examine each in turn.
        if (tt.isSubType(TokenType.UppercaseAlphabetic) || tt.isSubType(TokenType.TitlecaseAlphabetic)) {
            // NNPS_PATTERN accepts any token ending in s or S, even a lone "S": "Paris" yields a
            // compound of NNP and NNPS, while "London" yields NNP alone.
            if (NNPS_PATTERN.matcher(chars.subSequence(offset,end)).matches()) {
                return cFactory.create(PennTag.NNP, PennTag.NNPS);
            } else {
                return PennTag.NNP;
            }
        } else if (tt.isSubType(TokenType.LowercaseAlphabetic) || tt.isSubType(TokenType.Alphabetic)) {
            // NNS_PATTERN needs a character other than s before the final s: "cats" gives NNS, but
            // "glass" and the single letter "s" give NN.
            if (NNS_PATTERN.matcher(chars.subSequence(offset,end)).matches()) {
                return PennTag.NNS;
            } else {
                return PennTag.NN;
            }
        } else if (tt.isSubType(TokenType.Numeric)) {
            return PennTag.CD;
        } else if (tt.isSubType(TokenType.Punctuation)) {
            // Punctuation not in the map, such as "....", becomes PUNCT.
            PennTag tag = symbols.get(chars.subSequence(offset,end));
            return tag != null ? tag : PennTag.PUNCT;
        } else {
            // Tokens of any other type still consult the map, so a listed symbol gets its tag
            // whichever branch it reaches; anything else is UNKNOWN.
            PennTag tag = symbols.get(chars.subSequence(offset,end));
            return tag != null ? tag : PennTag.UNKNOWN;
        }
        
    }

    /**
     * Here the third argument is the exclusive end offset of the token, as passed to subSequence.
     * Every case returns on all of its paths, so control never falls through to the next case.
     */
    @Override
    public Tag toTag(CharSequence token, int offset, int end, int tokenCategory, int endingCategory, int[] morphoFlags, boolean hasEnding) {
        switch (tokenCategory) {
            // nouns
            case 0 :
            case 3 :
                // Flags are matched by exact int value, not by bits, so an unlisted value adds
                // nothing even if it shares bits with a listed one. Each matching flag adds a tag,
                // and repeats are added again.
                ArrayList<PennTag> nouns = new ArrayList<PennTag>(morphoFlags.length);
                boolean proper = false;

                for (int flag : morphoFlags) {
                    switch (flag) {
                        // 65536 adds no tag itself. It only marks the token as proper, and that
                        // mark is consulted solely when no noun flag was recognized.
                        case 65536 :
                            proper = true;
                            break;
                        case 8388608 :
                            nouns.add(PennTag.NN);
                            break;
                        case 4194304 :
                            nouns.add(PennTag.NNS);
                            break;
                        case 8454144 :
                            nouns.add(PennTag.NNP);
                            break;
                        case 4259840 :
                            nouns.add(PennTag.NNPS);
                            break;
                    }
                }

                // Worked example: flags {65536} on "dogs" give NNPS, while no flags on "dog" give
                // NN. Once any noun flag matched, the proper mark is ignored.
                if (nouns.isEmpty()) {
                    if (NNS_PATTERN.matcher(token.subSequence(offset,end)).matches()) {
                        return proper ? PennTag.NNPS : PennTag.NNS;
                    } else {
                        return proper ? PennTag.NNP : PennTag.NN;
                    }
                } else {
                    return cFactory.create(nouns);
                }
            case 9         : return PennTag.DT;
            case 10        : return PennTag.QT;
            // pronouns
            case 1         :
                // The first flag that has bit 0x40000 set returns PRP$. Otherwise, including for
                // an empty array, the result is PRP.
                for (int flag : morphoFlags) {
                    if ((flag & 0x40000) != 0) {
                        return PennTag.PRP$;
                    }
                }
                return PennTag.PRP;
            // verbs
            case 2         :
                ArrayList<PennTag> verbs = new ArrayList<PennTag>(morphoFlags.length);

                for (int flag : morphoFlags) {
                    switch (flag) {
                        // -2147483648 is Integer.MIN_VALUE, the value with only the sign bit set.
                        case -2147483648 :
                        case 1094713344 :
                        case 1111490560 :
                        case 1145044992 :
                            verbs.add(PennTag.VB);
                            break;
                        case 25165824 :
                        case 1098907648 :
                            verbs.add(PennTag.VBZ);
                            break;
                        case 1115684864 :
                        case 1149239296 :
                            verbs.add(PennTag.VBP);
                            break;
                        case 134217728 :
                            verbs.add(PennTag.VBN);
                            break;
                        case 268435456 :
                            verbs.add(PennTag.VBG);
                            break;
                        case 557842432 :
                        case 562036736 :
                        case 574619648 :
                        case 578813952 :
                        case 608174080 :
                        case 612368384 :
                            verbs.add(PennTag.VBD);
                            break;
                    }
                }

                // With no recognized verb flag, only the exact lowercase texts "ca" and "wo"
                // become MD; "Ca" and every other token default to VB.
                if (verbs.isEmpty()) {
                    if ("ca".equals(token.subSequence(offset,end)) || "wo".equals(token.subSequence(offset,end))) {
                        return PennTag.MD;
                    }
                    else {
                        return PennTag.VB;
                    }
                } else {
                    return cFactory.create(verbs);
                }
            // adjectives
            case 4         :
                ArrayList<PennTag> adjectives = new ArrayList<PennTag>(morphoFlags.length);
                for (int flag : morphoFlags) {
                    switch (flag) {
                        // The same three flag values serve the adverb case below, mapping to
                        // positive, comparative and superlative degree tags in turn.
                        case 2097152 : adjectives.add(PennTag.JJ); break;
                        case 1048576 : adjectives.add(PennTag.JJR); break;
                        case 524288  : adjectives.add(PennTag.JJS); break;
                    }
                }

                if (adjectives.isEmpty()) {
                    // No recognized degree flags: default to a plain adjective.
                    return PennTag.JJ;
                } else {
                    return cFactory.create(adjectives);
                }
            // adverbs
            case 5      :
                // Adverbs are built the same way as adjectives, with RB, RBR and RBS taking the
                // places of JJ, JJR and JJS.
                ArrayList<PennTag> adverbs = new ArrayList<PennTag>(morphoFlags.length);
                for (int flag : morphoFlags) {
                    switch (flag) {
                        case 2097152 : adverbs.add(PennTag.RB); break;
                        case 1048576 : adverbs.add(PennTag.RBR); break;
                        case 524288  : adverbs.add(PennTag.RBS); break;
                    }
                }

                if (adverbs.isEmpty()) {
                    // No recognized degree flags: default to a plain adverb.
                    return PennTag.RB;
                } else {
                    return cFactory.create(adverbs);
                }
            case 6      : return PennTag.IN;
            case 7      : return PennTag.UH;
            // conjunctions
            case 8      :
                // The word "that" can either be a conjunction or a subordinating conjunction.
                // It is treated here as a subordinating conjunction.
                if ("that".equals(token.subSequence(offset,end))) {
                    return PennTag.IN;
                } else {
                    return PennTag.CC;
                }
            // Any category outside 0 to 10, including a negative one, yields UNKNOWN.
            default               : return PennTag.UNKNOWN;
        }
    }
}
