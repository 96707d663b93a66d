/*
 * Learns disambiguation rules from a corpus whose tokens carry possibly ambiguous tags, and stores
 * them in the dictionary's UnsupervisedRuleBook resource. open() loads or creates the dictionary
 * resources and the two count maps, and process() depends on it having run. Each iteration of
 * process() counts how often each unambiguous tag occurs, alone and beside each neighbouring tag
 * or word. It then picks the candidate tag and context with the largest positive gain over all
 * ambiguous tokens. That choice becomes a rule with the next priority number, and a forward or
 * backward pass rewrites the tag array before the next count; training stops when no gain is
 * positive or the iteration limit is reached.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.impl.UnsupervisedRule.Context;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Unsupervised rule-based training algorithm.
 */
class UnsupervisedRuleBasedTrainer<G, T> extends UnsupervisedRuleBasedAbstractTagger<G, T> {

    /**
     * Counts of each unambiguous tag paired with one of its neighbouring contexts, rebuilt from
     * scratch on every training iteration.
     */
    private Map<Pair<T, UnsupervisedRule.Context<?>>, Integer> incontext;

    /**
     * Occurrence count of each unambiguous tag, rebuilt on each iteration alongside incontext.
     */
    private Map<T, Integer> freq;

    /**
     * Upper bound on training iterations, and so on rules learned in one process() call; changed
     * through setFeature.
     */
    private int MAX_NUMBER_OF_ITERATION = 1000;

    static String getCopyright() {
        return "\n\n" +
                "(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }

    /** 
     * Creates a trainer instance.
     */
    public UnsupervisedRuleBasedTrainer() {}

    /**
     * Reads the dictionary only when the file at url exists, then fetches each named resource,
     * creating and registering an empty one when it is absent. An existing rule book is cleared so
     * training starts with no rules, and the count maps are created only here, so process() needs
     * open() first.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void open(URL url, int type) throws IOException {
        super.open(url, type);
        if (new File(URI.create(this.url.toString())).exists()) dictionary.open();
        pretag = (PretagBook) dictionary.getResource("pretag.lst");
        if (pretag == null) {
            pretag = new PretagBook("pretag.lst");
            dictionary.addResource(pretag.getId(), pretag);
        }
        mapping = (MappingBook) dictionary.getResource("mapping.lst");
        if (mapping == null) {
            mapping = new MappingBook("mapping.lst");
            dictionary.addResource(mapping.getId(), mapping);
        }
        stopword = (StopWordBook) dictionary.getResource("stop-word.lst");
        if (stopword == null) {
            stopword = new StopWordBook("stop-word.lst");
            dictionary.addResource(stopword.getId(), stopword);
        }
        book = (UnsupervisedRuleBook<T>) dictionary.getResource(UnsupervisedRuleBook.ID);
        if (book == null) {
            book = new UnsupervisedRuleBook<T>(UnsupervisedRuleBook.ID);
            dictionary.addResource(book.getId(), book);
        }
        else {
            book.clear();
        }
        incontext = new HashMap<Pair<T, UnsupervisedRule.Context<?>>, Integer>();
        freq = new HashMap<T, Integer>();
    }

    /**
     * Drops the count maps after the superclass closes, so a later process() needs a new open().
     */
    @Override
    public void close() throws IOException {
        super.close();
        incontext = null;
        freq = null;
    }

    /**
     * The null checks let this run before open() has created the book and maps.
     */
    @Override
    public void clear() {
        super.clear();
        if (book != null) book.clear();
        if (incontext != null) incontext.clear();
        if (freq != null) freq.clear();
    }

    /**
     * Records the algorithm name on the dictionary description before the superclass saves.
     */
    @Override
    public void save() throws IOException {
        dictionary.getDescription().setAlgorithm("UNSUPERVISED_RULE_BASED");
        super.save();
    }

    /**
     * Every key reaches the superclass first; the keys below then set the iteration limit or a
     * description field, and a value of the wrong type fails the cast with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <V> void setFeature(String key, V value) {
        super.setFeature(key, value);
        if (key.equals("com.ibm.dltj.tagger.properites.unsupervised-rule-based.max-number-of-iteration")) {
            MAX_NUMBER_OF_ITERATION = (Integer) value;
        }
        else if (key.equals("com.ibm.dltj.tagger.dictionary.name")) {
            dictionary.getDescription().setName((String) value);
        }
        else if (key.equals("com.ibm.dltj.tagger.dictionary.provider")) {
            dictionary.getDescription().setProvider((String) value);
        }
        else if (key.equals("com.ibm.dltj.tagger.dictionary.copyright")) {
            dictionary.getDescription().setCopyrightStatement((String) value);
        }
        else if (key.equals("com.ibm.dltj.tagger.dictionary.build-number")) {
            dictionary.getDescription().setBuildNumber((String) value);
        }
    }

    @SuppressWarnings("unchecked")
    public void process() throws DLTException {
        assert handler != null;
        assert book != null;
        System.arraycopy(gloss, 0, tag, 0, size); // tag <= gloss
        preprocess();

        // Priorities continue after any rules already in the book; after open() the book is empty,
        // so the first rule gets 1, then 2, 3 and so on, which is the order
        // UnsupervisedRuleBook.save writes them in.
        int p = book.size() + 1;
        long duration = 0;
        // Room for two contexts per side, the neighbour's tag when unambiguous and the neighbour's
        // word; context() pads the rest with null, which ends each scan below.
        Context[] context = new Context[4];
        for (int i = 0; i < MAX_NUMBER_OF_ITERATION; i++) {
            long start = System.currentTimeMillis();

            /*
             * count frequency & inContext
             */
            freq.clear();
            incontext.clear();
            for (int k = 0; k < size; k++) {
                // Positions marked in skip take no part in counting or in the rule search.
                if (skip.get(k)) continue;
                T t = (T) tag[k];
                // Only unambiguous tags give evidence, so the counts grow as earlier rules resolve
                // tokens.
                if (handler.isAmbiguous(t)) continue;
                increment(freq, t); // frequency
                context(k,context);
                for (int j = 0; j < context.length; j++) {
                    if (context[j] == null) break;
                    increment(incontext, new Pair<T, Context<?>>(t, context[j]));
                }
            }

            /*
             * find "most suppressing rule" i.e. r_best
             */
            UnsupervisedRule.Context<?> r_context = null;
            T r_chi = null; 
            T r_predicate = null;
            float r_score = 0;
            // For each ambiguous token, each candidate a is weighed against every other candidate
            // a2 in every context of that token.
            for (int k = 0; k < size; k++) {
                if (skip.get(k)) continue;
                T title = (T) tag[k];
                if (!handler.isAmbiguous(title)) continue;
                context(k, context);
                T chi[] = handler.split(title);
                for (int i1= 0; i1  < chi.length; i1++) {
                    T a = chi[i1];
                    UnsupervisedRule.Context<?> t_context = null;
                    T t_predicate = null;
                    float t_score = 0;
                    float t_assoc = 0;
                    for (int i2 = 0; i2 < chi.length; i2++) {
                        if (i2 == i1) continue;
                        T a2 = chi[i2];
                        for (int j = 0; j < context.length; j++) {
                            if (context[j] == null) break;
                            float score;
                            if (incontext(a2, context[j]) == 0) {
                                score = 0f;
                            }
                            else {
                                // Both freq() results are int, so the ratio is taken in float:
                                // freq(a)=3, freq(a2)=4 gives 0.75, and freq(a)=8, freq(a2)=3
                                // gives about 2.67. A nonzero incontext(a2, ...) means a2 was counted, so
                                // freq(a2) is at least 1 and cannot be zero.
                                score = ((float) freq(a) / freq(a2)) * incontext(a2, context[j]);
                            }
                            float assoc = incontext(a, context[j]);
                            // Keeps the context where the strongest competitor scores highest,
                            // breaking ties by the larger count of a itself; if every score and
                            // assoc is 0, t_predicate stays null and its gain of 0 is never
                            // chosen.
                            if ((t_score < score) || ((t_score == score) && (t_assoc < assoc))) {
                                t_score = score;
                                t_assoc = assoc;
                                t_predicate = a;
                                t_context = context[j];
                            }
                        }
                    }
                    // Gain is how often a was seen in the chosen context minus the competitor's
                    // scaled count: freq(a)=6, freq(a2)=3, incontext(a2,C)=2 and incontext(a,C)=5
                    // give score 4 and gain 1. Only a strictly larger gain replaces the best, so
                    // the first one found wins ties.
                    float gain = t_assoc - t_score;
                    if (r_score < gain) {
                        r_score = gain;
                        r_predicate = t_predicate; // result tag for the current token
                        r_context = t_context;
                        r_chi = title;          // best ambiguous tag
                    }
                }
            }
            // fail to reduce ambiguity
            if (r_score <= 0) {
                long elapsed = System.currentTimeMillis() - start;
                duration = duration + elapsed;
                logger.log(Level.FINE, Messages.getString("info.elapsed.time.itr", i, elapsed));
                break;
            }
            /*
             * add a new rule
             */
            UnsupervisedRule.Condition<T> condition = new UnsupervisedRule.Condition<T>(r_context,r_chi);
            UnsupervisedRule<T> rule = new UnsupervisedRule<T>(condition, r_predicate, p++);
            book.add(rule);

            /*
             * update
             */
            if (r_context.location() < 0) {
                for (int j = 0; j < size - 1; j++)
                    forward(j);
            }
            else {
                for (int j = size - 1; j >= 1; j--)
                    backward(j);
            }
            
            long elapsed = System.currentTimeMillis() - start;
            duration = duration + elapsed;
            logger.log(Level.FINE, Messages.getString("info.elapsed.time.itr", i, elapsed));
        }
        logger.log(Level.FINE, Messages.getString("info.elapsed.time", duration));
    }


    /**
     * Collects the previous neighbour's contexts, then the next neighbour's, tag before word on
     * each side, leaving out an ambiguous neighbour's tag. A neighbour exists when prevIndex is
     * not negative or nextIndex is below size, and unused slots become null.
     */
    private void context(int k, UnsupervisedRule.Context<?>[] context) {
        int j = 0;
        int k2 = 0;
        k2 = prevIndex(k);
        if (0 <= k2) {
            if (!handler.isAmbiguous((T) (tag[k2]))) {
                context[j++] = new UnsupervisedRule.Context<T>((T) (tag[k2]),Context.PREVIOUS_TOKEN);
            }
            context[j++] = new UnsupervisedRule.Context<String>(text(k2),Context.PREVIOUS_TOKEN);
        }
        k2 = nextIndex(k);
        if (k2 < size) {
            if (!handler.isAmbiguous((T) (tag[k2]))) {
                context[j++] = new UnsupervisedRule.Context<T>((T) (tag[k2]),Context.NEXT_TOKEN);
            }
            context[j++] = new UnsupervisedRule.Context<String>(text(k2),Context.NEXT_TOKEN);
        }
        Arrays.fill(context, j, context.length, null);
    }

    /*
     * >> query and count the training corpus <<
     * freq(omega)          frequency of token omega
     * incontext(omega, C)  frequency of token omega in context C
     */


    private int incontext(T token, UnsupervisedRule.Context<?> context) {
        // A pair never counted gives 0, as does an unseen tag in freq().
        Integer n = incontext.get(new Pair<T, UnsupervisedRule.Context<?>>(token, context));
        return (n == null) ? 0 : n.intValue();
    }

    private int freq(T token) {
        Integer n = freq.get(token);
        return (n == null) ? 0 : n.intValue();
    }
    /*
     * increment count
     */
    private static<T> void increment(Map<T,Integer> c, T key)
    {
        Integer count = c.get(key);
        if (count == null)
            c.put(key,1);
        else
            c.put(key,count+1);
    }
    

    /*
     * Applies the matching rule to the token following k,
     * using token k as its previous-token context.
     */
    private void forward(int k) {
        int p = nextIndex(k);
        if (p >= size)
            return; // no next token
        // Only ambiguous tags are rewritten; token k's tag and its word are both offered to rule()
        // as previous-token contexts.
        T title = (T) tag[p];
        if (!handler.isAmbiguous(title))
            return;
        UnsupervisedRule<T> r = rule(title, new UnsupervisedRule.Context<T>((T) tag[k], Context.PREVIOUS_TOKEN), new UnsupervisedRule.Context<String>(text(k), Context.PREVIOUS_TOKEN));
        if (r == null)
            return;
        tag[p] = (T) r.predicate();
    }

    /*
     * Applies the matching rule to the token preceding k,
     * using token k as its next-token context.
     */
    private void backward(int k) {
        int p = prevIndex(k);
        if (p < 0)
            return;
        // Mirror of forward(): token k's tag and word are offered as next-token contexts, and the
        // preceding tag is replaced by the predicate of the rule found.
        T title = (T) tag[p];
        if (!handler.isAmbiguous(title))
            return;
        UnsupervisedRule<T> r = rule(title, new UnsupervisedRule.Context<T>((T) tag[k], Context.NEXT_TOKEN), new UnsupervisedRule.Context<String>(text(k), Context.NEXT_TOKEN));
        if (r == null)
            return;
        tag[p] = (T) r.predicate();
    }
}
