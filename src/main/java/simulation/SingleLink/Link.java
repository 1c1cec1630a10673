/*
 * Singly linked list in which the same Link type serves as head and as element. ref counts how
 * often a link is pointed to from a list, which Event uses to tell whether it is queued. fitIn
 * keeps a list ordered by less, and out takes elements from the front.
 */
package simulation.SingleLink;

public class Link {
  Link nx;
  int ref;

  public Link() {
    ref = 0;
    nx = null;
  }

  /**
   * Inserts p directly after this. It fails if p already has a successor, but a link that is last
   * in some other list passes this check.
   */
  public void in(Link p) {
    if (p.nx == null) {
        p.nx = this.nx;
        this.nx = p; p.ref++;
    }
    else throw new Error("Link: Link.in(p) failed");
  }

  /**
   * Recurses to the last link and hangs p there, so it takes time proportional to the list length.
   */
  public void add(Link p) {
      //add link to the end of this link list
      if (p != null) {
          if (this.nx != null) this.nx.add(p);
          else {this.nx = p; p.ref++;}
      }
  }

  public Link out() {
    Link p = this.nx;
    if (p != null) {this.nx=p.nx; p.ref--; p.nx = null;}
    return p;
  }

  /**
   * Cuts the whole remainder off this head and returns its first link without unlinking the
   * others.
   */
  public Link bisect() {
    Link p = this.nx;
    if (p != null) {this.nx = null; p.ref--;}
    return p;
  }

  public Link next () {
    return nx;
  }

  public int nref () {
    return ref;
  }

  public boolean less(Link p) {return false;} // overridden by Event
  
  /**
   * Advances while p is not less than the next link, so p goes before the first larger element and
   * after all equal ones, keeping insertion order for ties.
   */
  public void fitIn(Link p) {
    Link cur = this;
    while (cur.nx!=null && !p.less(cur.nx)) {
      cur = cur.nx;
    }
    cur.in(p);
  }

  public boolean contains(Link p) {
    Link cur = this;
    while (cur != null && cur != p)
      cur = cur.nx;
    return cur == p;
  }

  public boolean empty() {
    return (nx == null);
  }

  public void clear() { // set empty (will be handled by GC)
    this.bisect(); // external container not longer accessible via nx
}
  
  public int cardinal() {
    int i = 0;
    Link cur = this.nx;
    while (cur!=null) {cur = cur.nx; i++;}
    return i;
  }
}
