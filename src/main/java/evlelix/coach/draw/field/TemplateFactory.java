/*
 * Registry of field template factories, built lazily by the first lookup that finds it empty.
 * build() resets the map and both lists, then lets each template class register its factories;
 * registration order is list order, which decides fallbacks. Each factory carries a sports
 * bitmask, and lookups match by exact name or alias first, then by a shared sport bit.
 * Constructing a factory already creates and calculates a sample template.
 */
package evlelix.coach.draw.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TemplateFactory {

    /**
     * Name and alias to factory; a later put with the same key replaces the earlier one.
     */
    static HashMap<String, TemplateFactory> factoriez;
    /**
     * Each factory once per register call, in registration order; aliases are not added here.
     */
    static ArrayList<TemplateFactory> factories;
    static ArrayList<String> aliases;

    /**
     * Calling it again discards every earlier registration.
     */
    public static void build(){

        factoriez = new HashMap<String, TemplateFactory>();
        factories = new ArrayList<TemplateFactory>();
        aliases = new ArrayList<String>();

        FifaTemplate.factorize();

        FutsalTemplate.factorize();

        HandballTemplate.factorize();

        HandballKidTemplate.factorize();

        HandballJuniorTemplate.factorize();
        
        FibaTemplate.factorize();

        NBATemplate.factorize();

        Basketball3x3UpTemplate.factorize();


        KorfballTemplate.factorize();

        KorfballBeachTemplate.factorize();

        Basketball3x3TemplateDown.factorize();

        FrisbeeTemplate.factorize();

        HockeyTemplate.factorize();
        
        GrassTemplate.factorize();

        ShireTemplate.factorize();

        VolleyballTemplate.factorize();
        
    }

    static void register(TemplateFactory factory){
        register(factory, null);
    }

    /**
     * A null factory is ignored; an alias maps to the same factory object.
     */
    static void register(TemplateFactory factory, String alias){
        if(factory != null){
            factoriez.put(factory.name, factory);
            factories.add(factory);

            if(alias != null){
                factoriez.put(alias, factory);
                aliases.add(alias);
            }
        }
    }

    public static TemplateFactory factory(String name, int sport){
        if(factoriez == null)
            build();
        // Name or alias wins; otherwise the first factory sharing a sport bit, and if none does,
        // the first registered, e.g. sport 0 gets the first factory in the list.
        TemplateFactory factory = factoriez.get(name);
        if(factory != null)
            return factory;
        else {
            for(TemplateFactory f: factories){
                if((f.sports & sport) != 0)
                    return f;
                if(factory == null)
                    factory = f;
            }
            return factory;
        }
    }

    public static Template template(String name, int sport){
        TemplateFactory factory = factory(name, sport);
        Template template = factory.instance();

        // The copy takes the factory's own name, not the alias that was asked for.
        template.name = factory.name;
        template.category = factory.category;
        template.landscape = factory.landscape;
        return template;
    }

    public static List<TemplateFactory> factories(int sport){

        if(factoriez == null)
            build();
        ArrayList<TemplateFactory> list = new ArrayList<TemplateFactory>();

        for(TemplateFactory factory: factories){
            if((factory.sports & sport) != 0)
                list.add(factory);
        }

        return list;
    }


    public static int sports(String name){
        // Does not build the registry, so before the first build every name gives 0.
        if(factoriez != null){
            TemplateFactory f = factoriez.get(name);
            if(f != null)
                return f.sports;
        }
        return 0;
    }

    public static int count(int sport){

        if(factoriez == null)
            build();
        int n = 0;

        for(TemplateFactory f: factories){
            if((f.sports & sport) != 0)
                n++;
        }

        return n;
    }

    public static List<String> aliases(){
        if(factoriez == null)
            build();
        // The stored list itself is returned, not a copy.
        return aliases;
    }


    /**
     * Sports bitmask, tested with a bitwise and in every lookup.
     */
    int sports;
    String name;
    String category;
    boolean landscape;
    Template sample;

    /**
     * Factory constructor.
     */
    public TemplateFactory(int sports, String name, String category, boolean landscape){
        this.sports = sports;
        this.name = name;
        this.category = category;
        this.landscape = landscape;

        // Sample template
        sample = instance();
        sample.name = name;
        sample.category = category;
        sample.landscape = landscape;
        sample.calculate();
    }

    public Template sample(){
        return sample;
    }


    public String name(){
        return name;
    }

    Template template(){
        // Same copying as the static template(name, sport).
        Template template = instance();

        template.name = name;
        template.category = category;
        template.landscape = landscape;
        return template;
    }

    abstract Template instance();

}
