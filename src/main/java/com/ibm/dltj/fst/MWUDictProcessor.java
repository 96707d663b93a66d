package com.ibm.dltj.fst;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWEntryLemmaGloss;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.gloss.MWValidationGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class defines data structures and procedures for 
 * processing MWUs from one entry.
 */
public class MWUDictProcessor {
	
	/**
	 * Read-only here; the net, entries and gloss tables are all reached through it.
	 */
	final MWUDictionaryImpl dict;
  final PerfectWordHash.Query query_holder;
    
  /**
   * Root state and head of the singly linked list of live states. Children are inserted right
   * after their parent, and a removed state is unlinked through its predecessor.
   */
  private MWState states;
  /**
   * States that reached an end-of-entry transition and are waiting for processResults; the list is
   * linked through next.
   */
  MWState res_list;
    
  private ArrayList<MWUParser.IBufferedInfo> buffer = new ArrayList<MWUParser.IBufferedInfo>();
  
  // Intersection types
  private static final int INTERSECT = 0;
  private static final int IS_COVERED = 1;
  private static final int COVERS = 2;
  private static final int DONT_INTERSECT = -1;
  
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	}
	
	public MWUDictProcessor(MWUDictionaryImpl dict, ArrayList<MWUParser.IBufferedInfo> buffer) {
	  this.buffer = buffer;
		this.dict=dict;
	    query_holder = new PerfectWordHash.Query();
	}

	/** 
     * This method should be called before any transitions associated
     * with an individual dictionary entry are processed.
     */
    public void processReset() {
    	// Replacing the root drops every partial match left from the previous entry.
    	res_list=null;
        states = new MWState();
    }

    
    /** 
     * This fuction process one dictionary entry.
     * 
     * Uses class members: states, query_holder
     * 
     * @param iterator -- character iterator with analyzer input
     * @param start_mwu -- invariant
     * @param end -- invariant
     * @param skipMissCount -- if true, no miss transitions are performed
     * @param mode -- output mode passed on to processResults()
     * @param limit -- threshold for the number of misses plus words
     * @return mwu_end -- end offset of MWU (-1)
     */
    public int processEntry(CharacterIterator iterator, 
    		int start_mwu, int end, boolean skipMissCount, int mode, int limit) {
        int mwu_end=-1;
        iterator.setIndex(start_mwu);

        // The local copy shadows the field; one query object is reused for every entry.
        final PerfectWordHash.Query query_holder = this.query_holder;          
        query_holder.sf_length = end - start_mwu;
        // The query can come back as a chain linked through next; every link is tried as a
        // transition from each state.
        dict.entries.performQuery(query_holder);

        assert states.node == dict.net.first_base();
        states.start_mwu = start_mwu;

        PerfectWordHash.Query query = query_holder;
        // A new child is inserted directly after its parent, so state.next is the parent's old
        // successor. Children created by later links in the chain go before it, and next_state
        // therefore skips every state created for this entry.
        MWState state = states.processTransition(query, start_mwu, end, skipMissCount);
        MWState next_state = state.next; 
        while(query.next!=null)
        {
          query = query.next;
          MWState child = states.processTransition(query, start_mwu, end, skipMissCount);
          if(state == states)
            state = child;
        }
        
        // Each pass reads only states that existed before this entry. tmp keeps the old successor
        // because processTransition changes next_state.next.
        MWState tmp;
        while(next_state !=null)
        {
          query = query_holder;
          MWState last_state = next_state.processTransition(query, start_mwu, end, skipMissCount);
          tmp = last_state.next;
          while(query.next!=null)
          {
            query = query.next;
            MWState child = next_state.processTransition(query, start_mwu, end, skipMissCount);
            if(last_state == next_state)
              last_state = child;
          }
          if(!skipMissCount)
          {
            // state is the predecessor of next_state in the list. last_state is the first child
            // created, which sits directly before tmp, or next_state itself when no transition
            // matched. processMiss returns the predecessor for the following pass.
            state = next_state.processMiss(state, last_state, limit); 
          }
          next_state = tmp;
        }

        if(res_list != null)
        {
          mwu_end = processResults(mode, false);
        }
        
        return mwu_end;
    }
    
    /** 
     * This fuction should be called after iteration through all dictionary
     * entries has been done. It processes the collected results and stores
     * them into the buffer.
     *   
     * @param mode - output mode.
     * @param moveStates - indicates if states should be moved to res_list
     * @return begin offset of the last mwu passed to removeCoveredFunctions() (-1).
     */
  public int processResults(int mode, boolean moveStates){
    
    int mwu_end = -1;
    
    MWState state;
    if(moveStates)
    {
      state = states.next;

      // iterating through all states, finding out if 
      // node is present to move found called state to 
      // res_list (to process later)

      MWState tmp;
      while(state != null)
      {
        tmp = state.next;
        state.moveToResList();
        state = tmp;
      }
    }
    
    // removing repeating results, the ones with the smaller
    // size of multiword pattern.
    state = res_list;
    
    // MWState does not override equals, so this set tracks the result states by identity.
    HashSet<MWState> final_results = new HashSet<MWState>();
    while(state != null)
    {
      final_results.add(state);
      state = state.next;
    }
    
    state = res_list;

    // results iterations and transfering tokens into 
    // MWU annotation
    while(state != null)
    {
      // if in final_results, returning the state
      if(final_results.contains(state))
      {
        int[] ss = null;
        int[] ee = null;
        int base = -1;
        // Indices set by removeSmallerMWUs for gloss matches already produced by a larger MWU.
        int [] ignore_glosses = state.validation_glosses_to_ignore;
        // transition 3 marks the end of an entry
        GlossCollection first_glosses =
        	dict.glosses.getGlossByIdx(dict.net.transitionValue(state.node, 3));

        boolean[] match = new boolean[first_glosses.size()];
        int gloss_index = 0;
        boolean found_valid_match = false;
        // match records which of these glosses passed, so removeSmallerMWUs compares only against
        // those.
        for (Gloss gloss : (Iterable<Gloss>) first_glosses) {
            if (ignoreGloss(ignore_glosses, gloss_index) || !checkConstraints(state, gloss)){
               gloss_index++;
            	continue;
            }
            match[gloss_index] = true;
            found_valid_match = true;
            
            // Offsets are computed once per state, when the first gloss passes.
            if(ss == null)
            {
              int i=0;
              MWState ms= state;
              // finding out based state(token number, index of the first
              // token in MWU and adjusting offset counting in subsequence
              // algorithms.
              while(ms != states)
              {
                i++;
                if(ms.parent == states)
                {
                  base = ms.start;
                }
                ms = ms.parent;
              }
              ss = new int[i];
              ee = new int[i];
              ms= state; 
              while(ms != states)
              {
                i--;
                ss[i] = ms.start - base;
                ee[i] = ms.end - base;
                ms = ms.parent;
              }
            }
              
            MWGloss mwg = getMWGloss(ss, ee, state, gloss);
            // getMWGloss returns null when a token has no lemma for the required lemma group; that
            // gloss then produces no output.
            if(mwg!=null)
            {
              int end_pos = ee[ee.length-1] + base;
                // Mode 1 appends without any overlap handling. Other modes merge into the buffer,
                // and mode 2 also removes what the MWU covers.
                if (mode == 1) {
                    buffer.add(new MWUParser.CreateMWUInfo(1, base, end_pos, mwg));
                } else {
                    // The begin of the MWU, not its end, is what gets returned.
                    mwu_end = base;
                    removeCoveredFunctions(ss, ee, base, mwg, mode == 2, mode);
                }
            }
            gloss_index++;
        }
        
        if(found_valid_match){
            removeSmallerMWUs(final_results, state, first_glosses, match);
        }
      }   
      state=state.next;
    }
    // Results are consumed once; a second call without new results returns -1.
    res_list = null;
    return mwu_end;
  }  
  
  
  private boolean ignoreGloss(int [] ignore_glosses, int gloss_index){
      if(ignore_glosses == null)
          return false;
      for(int i=0; i < ignore_glosses.length; i++){
          if(ignore_glosses[i] == gloss_index)
              return true;
      }
      return false;
  }
  
  private void removeCoveredFunctions(int [] ss, int [] ee, int base, Gloss mwg, boolean ord_flag, int mode){
      // Absolute end of the last token.
      int eb = ee[ee.length-1] + base;

      // Record describing this MWU, to be inserted into the buffer
      MWUParser.CreateMWUInfo mi = new MWUParser.CreateMWUInfo(1, base, eb, mwg);

      // true if this record has been added to the buffer
      boolean saved_record = false;

      // true if this record covers another record that was already
      // added to the buffer
      boolean covers = false; 
      for(int ibi = 0; ibi < buffer.size(); ibi++){

          MWUParser.IBufferedInfo bi = buffer.get(ibi);
          int t = bi.getType();

          // dispatch on the type of the buffered record
          switch(t){
          case 0:
          case 1:
          case 2:
              // Records of types 0 to 2 are compared against runs of adjacent tokens. A token
              // starting exactly where the previous one ended extends the run. Tokens 0-4 and 4-8
              // form the span 0-8, while 0-4 and 5-8 stay separate.
              int fb = ((MWUParser.BoundedInfo) bi).getBegin();
              int fe = ((MWUParser.BoundedInfo) bi).getEnd();

              int bbi = -1;
              int ebi = -1;

              for(int i = 0; i < ss.length; i++){
                  int nbi = ss[i]+base;
                  if(nbi != ebi){
                      bbi = nbi;
                  }
                  ebi = ee[i]+base;            
                  
                  if(fb >= bbi && fe <= ebi){
                      // Removing and then inserting at ibi puts this record where the covered one
                      // was. The decrement keeps the loop from skipping the element that shifted
                      // into ibi.
                      if(ord_flag)
                          buffer.remove(ibi);
                      if(!saved_record){
                          buffer.add(ibi, mi);
                          saved_record = true;
                      }
                      if(ord_flag)
                          ibi--;
                      break;
                  }   
              }
              break;
          case 4:
              int mb = ((MWUParser.BoundedInfo) bi).getBegin();
              int me = ((MWUParser.BoundedInfo) bi).getEnd();
 
              for(int i=0; i < ss.length; i++){
                  // A hit is a shared begin, a shared end, or a record that strictly encloses a
                  // token.
                  if(mb == ss[i]+base ||
                          me == ee[i]+base ||
                          (mb < ss[i]+base &&
                                  me > ee[i]+base)){
                      if(ord_flag)
                          buffer.remove(ibi);
                      if(!saved_record){
                          buffer.add(ibi, mi);
                          saved_record = true;
                      }
                      if(ord_flag)
                          ibi--;
                      
                      // covers stays set through the following records of types 6 to 8, which are
                      // dropped while it holds. Type 5 ends that stretch.
                      covers = true;
                      break;
                  }
              }
              
              break;
          case 5:
              if(covers && ord_flag)
                  buffer.remove(ibi--);
              covers = false;
              break;
          case 6:
          case 7:
          case 8:
              if(covers && ord_flag)
                  buffer.remove(ibi--);
              break;
          case 9:
              // A unit from upstream (no MWGloss) waits in the buffer but is none of these units.
              if(!saved_record && ((MWUParser.CreateMWUInfo) bi).getGloss() instanceof MWGloss){
                  int b = identifyIntersection(((MWUParser.CreateMWUInfo) bi).getBegin(), base, ((MWUParser.CreateMWUInfo) bi).getEnd(), eb, ((MWGloss)((MWUParser.CreateMWUInfo) bi).getGloss()),  (MWGloss) mwg);
                  if(b != DONT_INTERSECT){
                      if(mode == 2 || mode == 4){
                          if(b == INTERSECT){
                              // In modes 2 and 4, an intersecting record is followed by a scan of
                              // the consecutive type-9 records after it. The MWU replaces one it
                              // covers, is dropped if one covers it, and is otherwise inserted
                              // after them.
                              for(int i=ibi+1; i < buffer.size(); i++){
                                  MWUParser.IBufferedInfo next_bi = buffer.get(i);
                                  if(next_bi.getType() != 9 || !(((MWUParser.CreateMWUInfo) next_bi).getGloss() instanceof MWGloss))
                                      break;

                                  int res = identifyIntersection(((MWUParser.CreateMWUInfo) next_bi).getBegin(), base, ((MWUParser.CreateMWUInfo) next_bi).getEnd(), eb, (MWGloss) ((MWUParser.CreateMWUInfo) next_bi).getGloss(), (MWGloss) mwg);
                                      if(res == COVERS){
                                      ibi = i;
                                      buffer.set(ibi, mi);
                                      saved_record = true;
                                      break;
                                  } else if(res == IS_COVERED){
                                      ibi = i;
                                      saved_record = true;
                                      break;
                                  }
                                  
                              }
                  
                              if(!saved_record){
                                  buffer.add(++ibi, mi);
                                  saved_record = true;
                              }
                          } else if(b == IS_COVERED){
                              // Already covered by an existing MWU, so the MWU is marked saved
                              // without being added.
                              saved_record = true;
                          } else {
                              buffer.set(ibi, mi);
                              saved_record = true;
                          }
                      } else {
                          buffer.add(++ibi, mi);
                          saved_record = true;
                      }
                  }
              }
              break;
          }
      }

  }
    
    private int identifyIntersection(int obi, int bi, int oei, int ei, MWGloss omg, MWGloss mg){
        // When one span contains the other, the exact token pairs decide. Equal sets count as
        // INTERSECT. IS_COVERED means the old record's tokens include all of the new one's, and
        // COVERS is the reverse.
        if((bi >= obi && ei <= oei) || (obi >= bi && oei <= ei)){
            Set<Utils.HashableIntPair> os = buildSet(obi, omg);
            Set<Utils.HashableIntPair> s= buildSet(bi, mg); 
            if(os.equals(s)){
                return INTERSECT;
            }
            if(os.containsAll(s)){
                return IS_COVERED;
            }
            if(s.containsAll(os)){
                return COVERS;
            }
            
        }
        // Any partial overlap of the spans, nested or not, with no subset relation falls through
        // to INTERSECT.
        if(obi <= bi && oei > bi){
            return INTERSECT;
        }
        if(bi <= obi && ei > obi){
            return INTERSECT;
        }
        return DONT_INTERSECT;
    }

    private Set<Utils.HashableIntPair> buildSet(int obi, MWGloss omg) {
        Set<Utils.HashableIntPair> s = new HashSet<Utils.HashableIntPair>();
        int [] bo = omg.getStartOffsets();
        int [] eo = omg.getEndOffsets();
        for(int i=0; i < bo.length; i++){
            // Gloss offsets are relative to the MWU begin; adding obi makes them absolute so
            // records with different begins compare.
            s.add(new Utils.HashableIntPair(obi+bo[i], obi+eo[i]));
        }
        return s;
    }

    private void removeSmallerMWUs(HashSet<MWState> final_results, MWState state, GlossCollection first_glosses, boolean[] match) {
        for (MWState st : final_results) {
            // Another result on the same net node is never marked.
            if (st.node== state.node)
                continue;
            // Only results lying within this state's span are affected.
            if (state.start_mwu <= st.start_mwu &&
                    state.end >= st.end) {
                GlossCollection st_gc = dict.glosses.getGlossByIdx(dict.net.transitionValue(st.node, 3));
                ArrayList<Integer> to_ignore = new ArrayList<Integer>();
                int index = 0;
                for (Gloss g_st : (Iterable<Gloss>) st_gc) {
                    int i = 0;
                    for (Gloss ref_g : (Iterable<Gloss>) first_glosses){
                        if (match[i]) {
                        
                            // Validation wrappers are compared through their user glosses, so the
                            // same user gloss matches under different constraints.
                            if(ref_g instanceof MWValidationGloss)
                                ref_g = ((MWValidationGloss)ref_g).getUserGloss();
                        
                            if(g_st instanceof MWValidationGloss)
                                g_st = ((MWValidationGloss)g_st).getUserGloss();
                        
                            if (ref_g.equals(g_st)) {
                                to_ignore.add(index);
                                break;
                            }
                        }
                        i++;
                    }
                        
                    index++;
                }
                if (to_ignore.size() > 0) {
                    // Replaces any ignore list the state already had.
                    st.validation_glosses_to_ignore = new int[to_ignore.size()];
                    for (int i = 0; i < to_ignore.size(); i++) {
                        st.validation_glosses_to_ignore[i] = to_ignore.get(i);
                    }
                }
            }
        }
    }

    private boolean checkConstraints(MWState state, Gloss g) {
      if (g instanceof MWValidationGloss) {
          MWValidationGloss vg = (MWValidationGloss) g;
          // A validation gloss allows as many misses before a token as its separation number; any
          // other gloss requires contiguous tokens.
          if(state.separation_num > vg.getSeparationNumber()){
              return false;
          }
      } else if(state.separation_num > 0){
          return false;
      }
      
      return true;
    }

    /** 
     * This fuction is supposed to be called after iteration through
     * all dictionary entries was done or in case of problems with dictionary 
     * element (phrases with an unusual type). This method perfoms an 'artificial'
     * miss transition for all leaf states (and all not started lists of results
     * which are actually 'leaf states' also).
     */
    public void incrementMissesCounter(int limit) {
        MWState official_parent = states;
        MWState next_state = states.next;
        
        MWState tmp;
        while(next_state!=null)
        {
          tmp = next_state.next;
          // Each state gets one miss in turn. official_parent tracks its current predecessor so
          // that removed states can be unlinked.
          official_parent = next_state.processMissAfterCompound(official_parent,next_state, limit); 
          next_state = tmp;
        }
    }
    
    private MWGloss getMWGloss(int[] ss, int[] ee, MWState state, Gloss mwu_gloss){
        List<Gloss> base_glosses = null;
        Gloss mwg = mwu_gloss;
        boolean flag = false;
        // A lemma generator user gloss, or a MidGloss that carries a lemma gloss, is used without
        // base glosses. Other validation glosses collect one base gloss per token.
        if(mwu_gloss instanceof MWValidationGloss){
            MWValidationGloss mwvg = (MWValidationGloss) mwu_gloss;
            if(mwvg.getUserGloss() instanceof LemmaGenerator){
                flag = true;
                mwg = mwvg.getUserGloss();
            } else if(mwvg.getUserGloss() instanceof MidGloss){
                if(((MidGloss)mwvg.getUserGloss()).getLemmaGloss() != null){
                flag = true;
                mwg = mwvg;

            }}
            
            if(!flag)
                base_glosses = new ArrayList<Gloss>(ss.length);
            int lemma_group_index = mwvg.getLemmaGroupIndex();
            // This walk runs from the last token to the first, so base_glosses is in reverse token
            // order compared with ss and ee.
            for(MWState ms=state;ms!=states;ms=ms.parent) {
                if(lemma_group_index != -1 && ms.lemma_gloss instanceof GlossCollection){
                    GlossCollection gc = (GlossCollection) ms.lemma_gloss;
                    assert gc!=null;
                    MWEntryLemmaGloss res = null;
                    for(Gloss g0 : (Iterable<Gloss>) gc){
                        if(!(g0 instanceof MWEntryLemmaGloss)) continue;
                        MWEntryLemmaGloss g = (MWEntryLemmaGloss) g0;
                        if(g.getLemmaGroup() == lemma_group_index){
                            res = g;
                            break;
                        }
                    }
                    if(res == null){
                        return null;
                    }
                    assert res != null && res.getLemmaGroup() == lemma_group_index;
                    if(!flag)
                        base_glosses.add(res);
                }
                else if(!flag && ms.lemma_gloss instanceof Gloss)
                    base_glosses.add((Gloss)ms.lemma_gloss);
                else if(!flag){
                    // A null keeps the list aligned with the tokens when a token has no lemma
                    // data.
                    base_glosses.add(null);
                }
            }
        }
        MWGloss mwgloss = new MWGloss(ss, ee, mwg, base_glosses);
        return mwgloss;
        
    }

	/** 
	 * Assigns the analyzer and its input to the query holder.
	 * 
	 * @param analyzer  Analyzer in use.
	 * @param surface_form Analyzer input.
	 */
    public void reset(UniLexAnalyzer analyzer, CharacterIterator surface_form) {
     query_holder.surface_form = surface_form;
     query_holder.analyzer = analyzer; 
    }


    /** class MWState ************************************************/
    
    private class MWState
    {
      final int node;
      private int misses;
      MWState parent;
      MWState next;
      Object lemma_gloss;
      int start_mwu;
      int start;
      int end;
      int separation_num;
      private final int word_count;
      private boolean increase_miss_count = true;
      
      int [] validation_glosses_to_ignore = null;
      /** root_state constructor */
      MWState(){
        // The root always starts at the first base node, which must not itself end an entry.
        node = dict.net.first_base();
        misses=0;
        parent = null;
        separation_num = 0;
        word_count=0;
        assert !dict.net.transitionPresent(node, 3);
      }
      
      /** state  constructor */
      MWState(int node0,int misses_par,MWState parent_par, MWState next_par, int start, int end, PerfectWordHash.Query query)
      { 
        this.node = node0;
        this.misses = misses_par;
        this.parent = parent_par;
        this.next = next_par;
        // Falls back to normalization data when the query gives no gloss.
        lemma_gloss = query.gloss;
        if(lemma_gloss==null)
          lemma_gloss = query.normalization_data;
        this.start = start;
        this.end = end;
        start_mwu = parent.start_mwu;
        
        // The misses the parent had gathered before this token matched; checkConstraints compares
        // it against the allowed separation.
        separation_num = parent.misses;
        word_count = parent.word_count + 1;
      }
      
    /** Tries to process a step of state machine.
     * I.e. finds out if node is present, if so creates corresponding
     * state and adds it as direct child, and determines result
     * of transition
     */
      MWState processTransition(PerfectWordHash.Query state_query,int start, int end, boolean skipMissCount)
      {
        if(!dict.net.transitionPresent(node, state_query.hash))
          return this;
          
        int trans = dict.net.transitionValue(node, state_query.hash);
        
        // Inherits the current miss count, and is linked in ahead of this state's former
        // successor.
        next = new MWState(trans, misses, this, next, start, end, state_query);
        if(skipMissCount)
          next.increase_miss_count=false;
        return next;
      }
      
    /** Determines and performs miss transition
     * Note: This performs low level work with miss
     */
      MWState processMiss(MWState preparent, MWState parent_par,int max_misses_number)
      {
        //if misses number less  then or equal to threshold
        if (++misses + word_count <= max_misses_number)
          return parent_par;
        // if end word transition present
        if(dict.net.transitionPresent(node, 3))
        {
        
          // Unlinks this state and pushes it onto res_list; next must be read before it is
          // overwritten.
          preparent.next = next;
          next = res_list;
          res_list = this;
          // If no child came after this state, its predecessor becomes the predecessor of the next
          // state.
          return parent_par == this ? preparent : parent_par;
        }

        preparent.next = next;
        return parent_par == this ? preparent : parent_par;
      }
      
    /** Moves this state to results list if that needed ('this has end
     * word transition)
     */
      void moveToResList()
      {
          if(dict.net.transitionPresent(node, 3))
          {
            // Overwrites next, which is why processResults saves the successor before calling
            // this.
            next = res_list;
            res_list = this;
          }
      }

      MWState processMissAfterCompound(MWState preparent, MWState parent_par, int max_misses_number)
      {
          if(!increase_miss_count){
              increase_miss_count = true;
              return this;
          }
          return processMiss(preparent,parent_par,max_misses_number);
      }
      /** Lists the node of this state and of the following ones */
      public String toString()
      {
        if(next==null)
          return node+"";
        return node+", "+next.toString();
      }
      
      
    }

}
