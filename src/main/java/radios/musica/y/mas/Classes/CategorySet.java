/*
 * Groups up to three categories; Add fills this set and, once it is full, returns a new set that
 * holds only the added category, so callers must keep the set Add returns.
 */
package radios.musica.y.mas.Classes;

public class CategorySet {

    int COUNT = 3;
    int current = 0;

    Category categories[];

    public CategorySet(){
        categories = new Category[COUNT];
    }


    public CategorySet Add(Category cat){

        if(current < COUNT){
            categories[current] = cat;
            current++;
            return this;
        }
        // A full set is left unchanged; the fourth Add on a fresh set returns a new set whose
        // Count is 1.
        CategorySet newSet = new CategorySet();
        newSet.Add(cat);
        return newSet;

    }

    public int Count(){
        return current;
    }

    public Category getCategory(int index){
        // The bound is the capacity, not Count, so slots not yet filled return null.
        if(index < 0 || index >= COUNT)
            return null;
        return categories[index];
    }

}
